/*
 * Runs on the actor to delete every row of the device_capabilities table, record the deleted
 * count, announce the change with an invalidation carrying nulls, and complete the caller's
 * deferred.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceCapabilitiesInvalidated

import kotlinx.coroutines.CompletableDeferred

@Suppress("TooGenericExceptionCaught")
internal class RemoveAllDataWriteOpAction(
    private val result: CompletableDeferred<Unit>,
    private val eventList: List<MetricEvent>,
    private val outer: RemoveAllDataWriteOp
) {
    suspend operator fun invoke() {
        try {
            outer.store.scopedLogger.debug("Removing all data")
            // "1" as where clause matches every row
            val deleted = outer.store.sqliteHelper.writableDatabase.delete("device_capabilities","1",arrayOf<String>())
            eventList.addCounter("RecordCount", deleted)
            outer.store.scopedLogger.debug("Cleared all capability data ($deleted rows) from the device capability table")
            // The invalidation is sent before the result is completed, so a waiting caller resumes
            // only after the invalidation is in the channel.
            outer.store.deviceCapabilitiesInvalidatedChannel.send(DeviceCapabilitiesInvalidated(null, null))
            result.complete(Unit)
        } catch (e: Exception) {
            // Any exception, including one raised after rows are deleted, is passed to the
            // awaiting caller instead of escaping the actor.
            result.completeExceptionally(e)
        }
    }
}
