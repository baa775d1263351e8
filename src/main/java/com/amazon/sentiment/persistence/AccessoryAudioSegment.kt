/*
 * Holds one segment of a capture: its time span, its position among the capture's segments, its
 * block count and its statuses.
 */
package com.amazon.sentiment.persistence

data class AccessoryAudioSegment(
    val segmentId: String?,
    val captureId: Long,
    val startTime: Long,
    val endTime: Long,
    var segmentIndex: Int,
    var segmentCount: Int,
    var blockCount: Int?,
    var transferStatus: AccessoryAudioSegmentTransferStatus?,
    var workflowStatus: AccessoryAudioSegmentWorkflowStatus?
)
