/*
 * Snapshot of queueSize and dlqSize, the reply type of QueryState.
 */
package com.amazon.wellness.datapipeline

internal data class QueueActorState(val queueSize: Int, val dlqSize: Int)
