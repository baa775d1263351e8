/*
 * Sends Minerva metric events through a lazily built Minerva client and records each one on a
 * coroutine, so callers do not wait for recording. DCM data points are first translated by
 * DcmToMinervaMapping, and only events that have a mapping are recorded. Failures on either path
 * are logged rather than thrown.
 */
package com.amazon.wellness.platform.minerva

import android.content.Context

import com.amazon.client.metrics.thirdparty.DataPoint
import com.amazon.minerva.client.thirdparty.api.AmazonMinervaAndroidClientBuilder
import com.amazon.minerva.client.thirdparty.api.AmazonMinervaV2
import com.amazon.minerva.client.thirdparty.api.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricsOAuthHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

private const val TAG = "AxleMinervaMetrics"

class AxleMinervaMetrics(
    private val context: Context,
    private val coroutineScope: CoroutineScope = GlobalScope,
    private val dcmToMinervaMapping: DcmToMinervaMapping = DcmToMinervaMapping(context)
) {

    private val recordStatusCallback = RecordStatusCallback()
    private lateinit var minervaClient: AmazonMinervaV2
    /**
     * Built once, on first access, with the fixed region, the device type, the OAuth helper and
     * the two compliance verifiers; the lateinit check keeps a client that is already set.
     */
    internal val minervaMetricsFactory: AmazonMinervaV2 by lazy {
        if (!this::minervaClient.isInitialized) {
            minervaClient = AmazonMinervaAndroidClientBuilder.standard(context)
                .withRegion(DEFAULT_REGION)
                .withDeviceType(HALO_APP_DTID)
                .withOAuthProvider(MetricsOAuthHelper(context))
                .withChildProfileVerifier(AxleChildProfileVerifier())
                .withUserControlVerifier(AxleUserControlVerifier())
                .buildV2()
        }
        minervaClient
    }

    fun recordMetric(metricEvent: MetricEvent) {
        // Returns right after launching; the Deferred is not awaited, so errors show up only in
        // the log below.
        coroutineScope.async {
            try {
                metricEvent.addPredefinedKeys()
                metricEvent.addAxlePredefinedKeys()
                // The first access here builds the client inside the coroutine, so a failing build
                // is also caught and logged.
                minervaMetricsFactory.record(metricEvent, recordStatusCallback)
            } catch (e: Exception) {
                AxleLog.error(TAG, "Failed to record metric event: $metricEvent", e)
            }
        }
    }

    fun recordFromDcmMetricEvent(
        serviceName: String,
        methodName: String,
        dcmDataPointList: List<DataPoint>
    ) {
        try {
            // A null result means there is no mapping for this service and method, and nothing is
            // recorded.
            dcmToMinervaMapping.createMinervaMetricFromDcmMetric(
                serviceName, methodName,
                dcmDataPointList
            )?.apply {
                AxleLog.info(
                    TAG,
                    "Found mapping for '$serviceName.$methodName' to '${this.metricGroupId}.${this.schemaId}'"
                )
                recordMetric(this)
            }
        } catch (e: Exception) {
            AxleLog.error(
                TAG,
                "Exception thrown while recording $serviceName.$methodName to Minerva from DCM Metric event. Exception",
                e,
            )
        }
    }

}
