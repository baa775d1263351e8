package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

/**
 * Runs the outer operation's block on the given events and completes [result]
 * with its value or its exception.
 */
private class SQLiteWriteOpInlined6Lambda1(
    private val result: CompletableDeferred<Any?>,
    private val listInline: List<MetricEvent>,
    private val outer: SQLiteWriteOpInlined6
) {
    suspend fun run() {
        try {
            // Any Exception from the block is passed to the waiting caller through the deferred;
            // an Error is not caught.
            val blockResult = outer.block(listInline)
            result.complete(blockResult)
        } catch (throwable: Exception) {
            result.completeExceptionally(throwable)
        }
    }
}
