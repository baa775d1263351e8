package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent

import kotlinx.coroutines.CompletableDeferred

/**
 * Runs the block with the given events and completes the result with its value or its failure.
 */

internal suspend fun <T> sqliteWriteOpResult(
    result: CompletableDeferred<T>,
    events: List<MetricEvent>,
    block: suspend (List<MetricEvent>) -> T
) {
    try {
        // Completion happens on the actor, so the waiting caller resumes only after the block
        // returns.
        result.complete(block.invoke(events))
    } catch (e: Exception) {
        // Cancellation is an Exception too, so it is handed to the caller.
        result.completeExceptionally(e)
    }
}
