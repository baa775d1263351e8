package com.amazon.wellness.playback.overlays.dataModel

/**
 * Represents Warning type used for the following:
 *   <ul>
 *      <li> Determining which type of warning overlay to show: disconnection or biometrics
 *      unavailable </li>
 *   </ul>
 *
 */
enum class WarningOverlayType {
    BAND_DISCONNECTED,
    BIOMETRICS_NOT_AVAILABLE,
    DEVICE_NOT_PRESENT,
    /**
     * NONE selects no warning overlay; the other three each name one.
     */
    NONE
}
