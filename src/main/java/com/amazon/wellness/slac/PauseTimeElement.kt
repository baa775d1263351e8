package com.amazon.wellness.slac

/**
 * Recorded timestamps for pause and resume events
 */
data class PauseTimeElement(
    /** Recorded timestamp of a resume event */
    val pauseEndTimeMilliseconds: kotlin.Double? = null,

    /** Recorded timestamp of a pause event */
    val pauseStartTimeMilliseconds: kotlin.Double? = null
)
