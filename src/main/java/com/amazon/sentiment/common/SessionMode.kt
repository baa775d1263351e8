/*
 * Session modes, each with an integer code and the audio source it draws from. Companion lookups
 * find a mode from a code or a workflow type, and find the modes for an audio source.
 */
package com.amazon.sentiment.common

enum class SessionMode(
    val value: Int,
    val audioSourceType: AudioSourceType
) {
    AUTO(787, AudioSourceType.ACCESSORY), // retrospective - auto
    LIVE(777, AudioSourceType.APP), // live
    MANUAL(747, AudioSourceType.ACCESSORY), // retrospective - manual
    UNKNOWN(737, AudioSourceType.UNKNOWN); // unknown audio source

    companion object {
        /**
         * Throws NoSuchElementException when no mode has the given code.
         */
        fun fromInt(value: Int) = values().first { it.value == value }

        /**
         * Enrollment workflows and OTHER have no session mode, so they map to UNKNOWN.
         */
        fun fromWorkflowType(workflowType: WorkflowType): SessionMode {
            return when (workflowType) {
                WorkflowType.LIVE_MODE -> LIVE
                WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE -> AUTO
                WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE -> MANUAL
                else -> UNKNOWN
            }
        }

        /**
         * Reverses audioSourceType, so ACCESSORY yields both AUTO and MANUAL.
         */
        fun fromAudioSourceType(audioSourceType: AudioSourceType): Array<SessionMode> {
            return when (audioSourceType) {
                AudioSourceType.ACCESSORY -> arrayOf(AUTO, MANUAL)
                AudioSourceType.APP -> arrayOf(LIVE)
                else -> arrayOf(UNKNOWN)
            }
        }
    }
}
