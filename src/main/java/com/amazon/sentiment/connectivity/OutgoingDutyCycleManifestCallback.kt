/*
 * Receives the result of sending a manifest to an accessory and spreads it out. If a schedules
 * sync is in progress, it completes that sync's deferred. It also records success or failure in
 * the general metrics, the schedule frequency toggle metrics and the per-accessory metrics.
 * Success and error each complete the deferred with a fixed result. The error path also sorts the
 * accessory's error code into a specific metric.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.sentiment.connectivity.VbmConnectivityManager.SchedulesSyncResult
import com.amazon.sentiment.connectivity.VbmConnectivityManager.SchedulesSyncState
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.AdcScheduleFrequencyToggleMetrics
import com.amazon.sentiment.retrospective.AccessoryMetrics

private const val TAG = "VbmConnectivityManager"

internal class OutgoingDutyCycleManifestCallback(private val syncState: SchedulesSyncState) :
    BulkDataOrchestrator.SendManifestCallback {
    override fun onComplete() {
        // Only an InProgress state carries a deferred to complete; for any other state this
        // callback only records metrics and logs.
        if (syncState is SchedulesSyncState.InProgress) {
            syncState.response.complete(SchedulesSyncResult.Success)
        }
        Metrics.recordSuccess(MetricMethod.ACCESSORY_SYNC, MetricFailureName.SEND_MANIFEST_TO_ACCESSORY)
        // Every successful send adds a 0.0 sample to the unregistered-ID error rate.
        Metrics.recordErrorRate(
            MetricMethod.ACCESSORY_SYNC,
            MetricErrorName.SEND_MANIFEST_UNREGISTERED_ACCESSORY_ID,
            0.0
        )
        Logger.d(TAG, "Manifest successfully transferred to accessory")
        AdcScheduleFrequencyToggleMetrics.getInstance(VbmConnectivityManager.application.applicationContext)
            .onSetFrequencySuccess()
        // The per-accessory success event uses the same metric name as the general success
        // recorded above.
        AccessoryMetrics.recordSuccessEventForAccessory(MetricFailureName.SEND_MANIFEST_TO_ACCESSORY.metricName)
    }

    override fun onError(exception: BulkDataException) {
        if (syncState is SchedulesSyncState.InProgress) {
            syncState.response.complete(
                SchedulesSyncResult.Failure(
                    SchedulesSyncResult.FailureReason.MANIFEST_ENTRY_TRANSFER_FAILURE
                )
            )
        }
        // Maps the nullable error code to a single error metric: UNSUPPORTED, BUSY and INVALID
        // each get their own name, while any other code or a null code falls back to UNKNOWN. The
        // generic failure below is recorded in every case.
        exception.errorCode?.let {
            when (it) {
                ErrorCode.UNSUPPORTED ->
                    Metrics.recordError(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.SEND_MANIFEST_TO_ACCESSORY_UNSUPPORTED
                    )
                ErrorCode.BUSY -> {
                    Metrics.recordError(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.SEND_MANIFEST_TO_ACCESSORY_BUSY
                    )
                }
                ErrorCode.INVALID -> {
                    Metrics.recordError(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.SEND_MANIFEST_TO_ACCESSORY_INVALID
                    )
                }
                else ->
                    Metrics.recordError(
                        MetricMethod.ACCESSORY_SYNC,
                        MetricErrorName.SEND_MANIFEST_TO_ACCESSORY_UNKNOWN
                    )
            }
        }
            ?: Metrics.recordError(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.SEND_MANIFEST_TO_ACCESSORY_UNKNOWN
            )
        Metrics.recordFailure(MetricMethod.ACCESSORY_SYNC, MetricFailureName.SEND_MANIFEST_TO_ACCESSORY)
        Logger.e(
            TAG,
            "Sending manifest of category 3 to accessory was unsuccessful",
            exception
        )
        // The failure reason passed to the toggle metrics is the same whatever error code
        // occurred.
        AdcScheduleFrequencyToggleMetrics.getInstance(VbmConnectivityManager.application.applicationContext)
            .onSetFrequencyFailed("send_manifest_error")
        AccessoryMetrics.recordFailureEventForAccessory(MetricFailureName.SEND_MANIFEST_TO_ACCESSORY.metricName)
    }
}
