/*
 * Enumerates heart rate zones: three levels plus CALCULATING.
 */
package com.amazon.wellness.playback.overlays.dataModel

enum class HeartRateZone {
    INTENSE,
    MODERATE,
    LIGHT,
    CALCULATING,
}
