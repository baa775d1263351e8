/*
 * Extension helpers on AccessoryCapture that read its completion flag, its processed state and its
 * reason. The reason is mapped to the WorkflowType used for accessory workflows.
 */
package com.amazon.sentiment.accessory

import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.persistence.AccessoryCapture
import com.amazon.sentiment.persistence.CaptureProcessed
import com.amazon.sentiment.persistence.CaptureReason

/**
 * Both Processed and Cleared count as handled before, so a cleared capture is treated like a
 * processed one.
 */
private val PROCESSED_CAPTURE_STATES = setOf(CaptureProcessed.Processed, CaptureProcessed.Cleared)

internal fun AccessoryCapture.isCaptureComplete(): Boolean {
    // Only the exact value 1 means complete, so 0 or any other value returns false.
    return captureCompleted == 1
}

internal fun AccessoryCapture.hasBeenProcessedPreviously(): Boolean {
    return PROCESSED_CAPTURE_STATES.contains(processed)
}

internal fun AccessoryCapture.getReasonAsWorkflowType(): WorkflowType {
    return when (reason) {
        CaptureReason.Scheduled -> WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE
        // Any other reason, including none, maps to OTHER.
        CaptureReason.User -> WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE
        else -> WorkflowType.OTHER
    }
}
