package com.amazon.wellness.playback.overlays.viewModel

/**
 * Describes the supported device image treatments that can be shown on overlays.
 */
enum class OverlayDeviceImageTreatment {
    NO_SCREEN_DEVICE,
    DEVICE_WITH_SCREEN,
    /**
     * UNKNOWN gets the same icon as DEVICE_WITH_SCREEN in the band-disconnected warning.
     */
    UNKNOWN
}
