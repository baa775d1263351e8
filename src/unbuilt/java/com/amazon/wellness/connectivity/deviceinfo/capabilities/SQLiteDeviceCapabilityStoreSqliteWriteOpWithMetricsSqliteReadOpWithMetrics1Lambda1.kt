package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.CompletableDeferred

// Runs the write block and hands its outcome, value or exception, to the deferred result.
internal class SQLiteDeviceCapabilityStoreSqliteWriteOpWithMetricsSqliteReadOpWithMetrics1Lambda1(
    private val result: CompletableDeferred<Any?>?,
    private val events: List<MetricEvent?>?,
    private val parent: SQLiteDeviceCapabilityStoreSqliteWriteOpWithMetricsSqliteReadOpWithMetrics1?,
) : suspend () -> Unit {
  /**
   * Only Exception is caught, so an Error escapes without completing the deferred result, which
   * leaves any awaiter waiting.
   */
  override suspend fun invoke() {
    try {
      // If the block throws, complete is never reached, so the catch can still complete the result
      // exceptionally.
      result!!.complete(parent!!.block(events))
    } catch (e: Exception) {
      result!!.completeExceptionally(e)
    }
  }
}
