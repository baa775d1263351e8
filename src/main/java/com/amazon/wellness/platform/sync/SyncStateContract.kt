/*
 * Client-facing snapshot of one sync: trace, current stage, status and event sequence number.
 */
package com.amazon.wellness.platform.sync

data class SyncStateContract<T : SyncStage>(
    val traceId: String?,
    val currentStage: T?,
    val overallStatus: Status,
    val eventSequenceNum: Int
)
