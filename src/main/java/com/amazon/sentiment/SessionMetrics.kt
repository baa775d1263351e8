package com.amazon.sentiment

import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.persistence.AccessoryAudioSegment
import com.amazon.sentiment.persistence.AccessoryCapture

/**
 * Session-specific metrics
 */
interface SessionMetrics {
    /**
     * Report the total segment count when the session has been aggregated for upload.
     * The segment count is reported based on the [WorkflowType].
     */
    fun reportSessionAggregation(
        workflowType: WorkflowType,
        segmentCount: Int,
    )

    /**
     * Report the creation of a new session, optionally with its accessory capture data.
     */
    fun reportSessionCreation(
        sessionId: String,
        capture: AccessoryCapture? = null,
    )

    /**
     * Report the success rate at which the accessory devices in a capture
     * processed their segments.
     */
    fun reportProcessingSuccessRate(
        sessionId: String,
        capture: AccessoryCapture,
        captureSegments: Array<AccessoryAudioSegment>,
    )
}
