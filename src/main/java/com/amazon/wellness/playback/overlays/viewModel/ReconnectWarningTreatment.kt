/*
 * Names the reconnect warning instructions chosen from feature-gating treatments.
 */
package com.amazon.wellness.playback.overlays.viewModel

enum class ReconnectWarningTreatment {
    DOUBLE_PRESS_INSTRUCTION,
    SYNC_SETTINGS_INSTRUCTION,
    /**
     * Returned for null or any treatment besides T1 and T2.
     */
    UNKNOWN
}
