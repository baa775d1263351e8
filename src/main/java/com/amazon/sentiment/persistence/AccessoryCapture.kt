/*
 * Record of one capture: reason, segment count, processing state, session, timing; deep deletion
 * requires processed Cleared.
 */
package com.amazon.sentiment.persistence

data class AccessoryCapture(
    val id: Long,
    val reason: CaptureReason?,
    var segmentCount: Int,
    var processed: CaptureProcessed?,
    val appNotificationTime: Long,
    var scheduledTime: Long,
    var sessionId: String?,
    var captureCompleted: Int,
    var captureStartTime: Long,
    var captureEndTime: Long
)
