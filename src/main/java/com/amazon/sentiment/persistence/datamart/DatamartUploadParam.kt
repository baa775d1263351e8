/*
 * Holds one session's upload parameters; only the first five fields are var, and
 * continuousImprovementStatus defaults to NOT_USED while its segment start and duration default to
 * null.
 */
package com.amazon.sentiment.persistence.datamart

data class DatamartUploadParam(
    var sessionId: String,
    var journalPath: String,
    var workflowType: String,
    var isWorkflowSuccessful: Boolean,
    var createdTimestamp: Long,
    val deletedTimestamp: Long? = null,
    val continuousImprovementStatus: ContinuousImprovementStatus = ContinuousImprovementStatus.NOT_USED,
    val continuousImprovementSegmentStartTimestamp: Long? = null,
    val continuousImprovementSegmentDurationMillis: Long? = null,
    val audioDurationMillis: Long,
    val speechDurationMillis: Long
)
