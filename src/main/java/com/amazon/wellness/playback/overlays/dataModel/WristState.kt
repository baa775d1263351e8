/*
 * Enumerates whether the device is on wrist, off wrist, or UNKNOWN.
 */
package com.amazon.wellness.playback.overlays.dataModel

enum class WristState {
    ON_WRIST,
    OFF_WRIST,
    UNKNOWN
}
