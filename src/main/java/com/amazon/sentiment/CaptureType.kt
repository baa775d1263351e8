/*
 * Maps workflow and audio-source kinds onto one of two capture types, each carrying a fixed
 * integer value. The two companion functions are independent lookups, and each throws
 * IllegalArgumentException for the one input (OTHER or UNKNOWN) that has no capture type.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.AudioSourceType
import com.amazon.sentiment.common.WorkflowType

enum class CaptureType(val value: Int) {
    ACCESSORY(818),
    APPLICATION(838);

    companion object {
        /**
         * With no else branch, a new WorkflowType value must be mapped here before this compiles.
         */
        fun fromWorkflowType(workflowType: WorkflowType) = when (workflowType) {
            WorkflowType.LIVE_MODE -> APPLICATION
            WorkflowType.ACCESSORY_ENROLLMENT -> ACCESSORY
            WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE -> ACCESSORY
            WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE -> ACCESSORY
            WorkflowType.ENROLLMENT -> APPLICATION
            WorkflowType.OTHER -> throw IllegalArgumentException("Cannot derive CaptureType for $workflowType")
        }

        fun fromAudioSourceType(audioSourceType: AudioSourceType) = when (audioSourceType) {
            AudioSourceType.ACCESSORY -> ACCESSORY
            AudioSourceType.APP -> APPLICATION
            AudioSourceType.UNKNOWN -> throw IllegalArgumentException("Cannot derive CaptureType for $audioSourceType")
        }
    }
}
