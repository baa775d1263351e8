package com.amazon.wellness.playback.overlays.dataModel

/**
 * Band Connection Overlay that maps user associated devices to a connection status.
 */
enum class ConnectionOverlayState {
    CALIBRATING,
    DISCONNECTED,
    NOT_DETECTED,
    /**
     * NONE is the state in which no connection overlay is shown.
     */
    NONE,
}
