/*
 * Asks the accessory's bulk-data capability to announce outgoing data of the given transfer
 * category. It reports the outcome twice, through the returned Boolean and through the onSuccess
 * or onFailure callback. The Boolean only says whether the request was handed off: true does not
 * mean the accessory acknowledged it, because the callback may fire later. Failures in the
 * capability lookup or the call are caught, logged, counted and passed to onFailure, and the
 * function then returns false.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataApiError

private const val TAG = "VbmConnectivityManager"

internal suspend fun notifyBulkDataAvailable(
    accessoryId: String,
    bulkDataTransferCategory: Int,
    onSuccess: () -> Unit,
    onFailure: (Throwable) -> Unit
): Boolean {
    try {
        val bulkDataCapability =
            VbmConnectivityManager.getCapability(
                accessoryId,
                MetricMethod.ACCESSORY_SYNC
            )
        bulkDataCapability.notifyOutgoingDataAvailable(
            accessoryId,
            bulkDataTransferCategory,
            callback = object : BulkDataOrchestrator.NotifyDataAvailableCallback {
                override fun onNotifySuccess() {
                    Metrics.recordSuccess(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricFailureName.NOTIFY_OUTGOING_BULK_DATA_AVAIL
                    )
                    // A successful notify adds a 0.0 sample to the unregistered-ID error rate,
                    // which the catch below raises with a 1.0 sample.
                    Metrics.recordErrorRate(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.NOTIFY_OUTGOING_BULK_DATA_AVAIL_UNREGISTERED_ACCESSORY_ID,
                        0.0
                    )
                    onSuccess()
                }
                override fun onError(exception: BulkDataException) {
                    Metrics.recordFailure(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricFailureName.NOTIFY_OUTGOING_BULK_DATA_AVAIL
                    )
                    onFailure(exception)
                }
            }
        )
    } catch (e: ConnectivityBulkDataApiError.AccessoryNotRegistered) {
        // An unregistered accessory is split out from other exceptions so it feeds its own error
        // rate instead of the generic failure count.
        Logger.e(
            TAG,
            "Notify bulk data for accessory: $accessoryId, but accessory not registered",
            e
        )
        Metrics.recordErrorRate(
            MetricMethod.ACCESSORY_SYNC,
            MetricErrorName.NOTIFY_OUTGOING_BULK_DATA_AVAIL_UNREGISTERED_ACCESSORY_ID,
            1.0
        )
        onFailure(e)
        return false
    } catch (e: Exception) {
        Logger.e(
            TAG,
            "Unable to notify accessory: $accessoryId of available bulk data, exception occurred",
            e
        )
        Metrics.recordFailure(
            MetricMethod.ACCESSORY_SYNC,
            MetricFailureName.NOTIFY_OUTGOING_BULK_DATA_AVAIL
        )
        onFailure(e)
        return false
    }
    // Reached once the request is handed off; an error reported later through onError still leaves
    // this true.
    return true
}
