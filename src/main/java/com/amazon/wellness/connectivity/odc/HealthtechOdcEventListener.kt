/*
 * Turns ODC scan and connection callbacks into scan-tagged counters and timers on the metrics
 * recorder, and into concordance events and log lines. Per-scan state lives in a map of
 * ScanDetails created in onScanStarted: the start time, a running attempt count, and per-device
 * timestamps of the last connection attempt, transport connect and transport disconnect. Later
 * callbacks read and update that state to compute latencies as the current time minus a stored
 * timestamp, clamped at zero. A callback whose scan has no entry (never started, or evicted) still
 * records its counters but skips every latency and stored-time update. Only the three most
 * recently started scans keep their state.
 */
package com.amazon.wellness.connectivity.odc

import android.os.SystemClock
import com.amazon.alexa.accessory.odc.OdcDevice
import com.amazon.alexa.accessory.odc.OdcEventListener
import com.amazon.alexa.accessory.odc.OdcEventListener.AttemptSuppressedReason
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.metrics.concordance.ConcordanceEvent
import com.amazon.wellness.connectivity.metrics.concordance.ConcordanceOperation
import com.amazon.wellness.connectivity.metrics.concordance.ConnectivityConcordanceMonitor
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

/**
 * An implementation of [OdcEventListener] for the needs of Wellness Healthtech.
 */
class HealthtechOdcEventListener(
    private val metricsRecorder: MetricsRecorder,
    private val logger: Logger,
    private val concordanceMonitor: ConnectivityConcordanceMonitor,
    private val timeSupplier: () -> Long = {
        SystemClock.elapsedRealtime()
    }
) : OdcEventListener {

    // Per-scan state keyed by scan ID; entries are added only in onScanStarted and removed only by
    // cleanUpOldScans, so completion, cancellation or failure leaves them in place.
    private val scans: MutableMap<UUID, ScanDetails> = mutableMapOf()
    // Scan IDs in the order their scans started, used to evict the oldest entries from scans.
    private val scansToCleanUp: Queue<UUID> = LinkedList()

    // Emits the total suppression counter and then one counter per suppression reason, 1.0 for the
    // given reason and 0.0 for the rest, so every reason's series gets a value on each
    // suppression; with reasons A and B and reason B this gives AttemptSuppressed=1,
    // AttemptSuppressed.A=0, AttemptSuppressed.B=1.
    override fun onAttemptSuppressed(scanId: UUID, reason: AttemptSuppressedReason) {
        recordMetricCounterWithScanId(
            MethodName.CONNECTION_ATTEMPTED,
            MetricName.ATTEMPT_SUPPRESSED,
            1.0,
            scanId
        )
        for (otherReason in AttemptSuppressedReason.values()) {
            recordMetricCounterWithScanId(
                MethodName.CONNECTION_ATTEMPTED,
                "${MetricName.ATTEMPT_SUPPRESSED}.${otherReason.reason}",
                if (reason == otherReason) 1.0 else 0.0,
                scanId
            )
        }
    }

    // Only logs and counts; no scan state is read or changed.
    override fun onOdcConnectionRenderedUnnecessary(scanId: UUID) {
        logger.info("ODC", "Scan ID $scanId, accessory reconnected due to a mechanism other than ODC")
        recordMetricCounterWithScanId(
            MethodName.CONNECTION_ATTEMPTED,
            MetricName.ATTEMPT_RENDERED_UNNECESSARY,
            1.0,
            scanId
        )
    }

    override fun onScanStarted(scanId: UUID) {
        logger.info("ODC", "Scan ID $scanId, scan started")

        // Stamps the start time that all scan-relative latencies subtract; a repeated scan ID
        // replaces its earlier details, resetting counts and device timestamps.
        scans[scanId] = ScanDetails(timeSupplier())
        recordMetricCounterWithScanId(MethodName.SCAN_STARTED, MetricName.COUNT, 1.0, scanId)

        // Enqueue before trimming: with the limit of 3, starting a fourth scan evicts the first
        // scan's details, after which the first scan's callbacks produce no latencies and its
        // completion reports 0 attempts.
        scansToCleanUp.add(scanId)
        cleanUpOldScans()

        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.INITIALIZING)
    }

    override fun onScanCompleted(scanId: UUID) {
        logger.info("ODC", "Scan ID $scanId, scan completed")
        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.INACTIVE)

        recordMetricCounterWithScanId(MethodName.SCAN_COMPLETED, MetricName.COUNT, 1.0, scanId)
        // Scan start to completion; nothing is recorded if the scan's details are gone.
        recordLatencySinceScan(scanId, MethodName.SCAN_COMPLETED)

        val scanDetails = scans[scanId]
        // The attempt total is emitted in both branches so every completed scan has a value, 0.0
        // when its details are unknown.
        if (scanDetails != null) {
            // Publish the connection attempt count with the scan completed metric.
            recordMetricCounterWithScanId(
                MethodName.SCAN_COMPLETED,
                MetricName.TOTAL_CONNECTION_ATTEMPTS,
                scanDetails.connectionAttemptCount,
                scanId
            )
        } else {
            recordMetricCounterWithScanId(
                MethodName.SCAN_COMPLETED,
                MetricName.TOTAL_CONNECTION_ATTEMPTS,
                0.0,
                scanId
            )
        }


        // If this scan finished without failing, then the value is 0.0.
        recordMetricCounterWithScanId(MethodName.SCAN_FAILED, MetricName.RATE, 0.0, scanId)
    }

    // Cancellation also feeds 0.0 into the ScanFailed rate, so a cancelled scan counts as not
    // failed alongside completed ones.
    override fun onScanCancelled(scanId: UUID) {
        logger.info("ODC", "Scan ID $scanId, scan cancelled")
        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.INACTIVE)

        recordMetricCounterWithScanId(MethodName.SCAN_CANCELLED, MetricName.COUNT, 1.0, scanId)
        recordLatencySinceScan(scanId, MethodName.SCAN_CANCELLED)

        // If this scan finished without failing, then the value is 0.0.
        recordMetricCounterWithScanId(MethodName.SCAN_FAILED, MetricName.RATE, 0.0, scanId)
    }

    // The 1.0 rate here and the 0.0 written by onScanCompleted and onScanCancelled share one
    // ScanFailed.Rate series, one value per ended scan. Error code 5, for example, is counted
    // under ErrorCode5.Count.
    override fun onScanFailed(scanId: UUID, errorCode: Int) {
        logger.warn("ODC", "Scan ID $scanId, encountered error code $errorCode")
        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.ERROR)

        recordMetricCounterWithScanId(MethodName.SCAN_FAILED, MetricName.COUNT, 1.0, scanId)
        recordMetricCounterWithScanId(MethodName.SCAN_FAILED, MetricName.RATE, 1.0, scanId)
        recordLatencySinceScan(scanId, MethodName.SCAN_FAILED)

        // The error code is encoded in the metric name, with a `Count` suffix.
        recordMetricCounterWithScanId(
            MethodName.SCAN_FAILED,
            MetricName.getErrorCodeCountName(errorCode),
            1.0,
            scanId
        )
    }

    // Counts the attempt, writes zeros into every suppression series, then, if the scan is known,
    // records latencies, detects a retry on the same device and stores the attempt time that later
    // callbacks measure from.
    override fun onConnectionAttempted(scanId: UUID, device: OdcDevice) {
        logger.info("ODC", "Scan ID $scanId, attempting connection to ${device.accessory}")
        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.ACTIVE)

        recordMetricCounterWithScanId(MethodName.CONNECTION_ATTEMPTED, MetricName.COUNT, 1.0, scanId)
        recordMetricCounterWithScanId(
            MethodName.TRANSPORT_CONNECTION_ATTEMPTED,
            MetricName.COUNT,
            1.0,
            scanId
        )

        // Zeros here pair with the ones written in onAttemptSuppressed, so the AttemptSuppressed
        // series and each per-reason series hold one value per attempt or suppression.
        recordMetricCounterWithScanId(
            MethodName.CONNECTION_ATTEMPTED,
            MetricName.ATTEMPT_SUPPRESSED,
            0.0,
            scanId
        )
        for (reason in AttemptSuppressedReason.values()) {
            recordMetricCounterWithScanId(
                MethodName.CONNECTION_ATTEMPTED,
                "${MetricName.ATTEMPT_SUPPRESSED}.${reason.reason}",
                0.0,
                scanId
            )
        }

        val scanDetails = scans[scanId]
        if (scanDetails != null) {
            // One timestamp feeds both latencies and the stored attempt time, so they agree
            // exactly.
            val connectionAttemptTime = timeSupplier()
            recordLatencySinceScan(scanId, MethodName.CONNECTION_ATTEMPTED, eventTime = connectionAttemptTime)
            recordLatencySinceScan(scanId, MethodName.TRANSPORT_CONNECTION_ATTEMPTED, eventTime = connectionAttemptTime)
            // Checked before the new time is stored below, so the first attempt on a device is
            // never a retry; a second attempt on the same device in the same scan records a Retry
            // count and a scan-to-retry latency.
            if (scanDetails.lastConnectionAttemptLatency.containsKey(device)) {
                recordMetricCounterWithScanId(MethodName.CONNECTION_ATTEMPTED_RETRY, MetricName.COUNT, 1.0, scanId)
                recordLatencySinceScan(scanId, MethodName.CONNECTION_ATTEMPTED_RETRY, eventTime = connectionAttemptTime)
            }
            // Running total read by onScanCompleted and onConnectionAttemptSucceeded; it counts
            // attempts on every device in the scan.
            scanDetails.connectionAttemptCount += 1.0
            // Overwrites any earlier attempt time, so later attempt-relative latencies measure
            // from the most recent attempt on this device.
            scanDetails.lastConnectionAttemptLatency[device] = connectionAttemptTime
        }
    }

    // Records scan-to-connect and attempt-to-connect latencies, then stores the connect time that
    // disconnect, success and failure callbacks measure from.
    override fun onTransportConnected(scanId: UUID, device: OdcDevice) {
        logger.info("ODC", "Scan ID $scanId, connected over BLE to ${device.accessory}")

        recordMetricCounterWithScanId(MethodName.TRANSPORT_CONNECTION_CONNECTED, MetricName.COUNT, 1.0, scanId)

        val scanDetails = scans[scanId]
        if (scanDetails != null) {
            val timeConnected = timeSupplier()
            recordLatencySinceScan(scanId, MethodName.TRANSPORT_CONNECTION_CONNECTED, eventTime = timeConnected)
            // The helper reads the clock again rather than using timeConnected, so this latency
            // can end slightly later than the scan-relative one.
            recordLatencySinceConnectionAttempt(scanId, device, MethodName.TRANSPORT_CONNECTION_CONNECTED)
            scanDetails.lastTransportConnectionLatency[device] = timeConnected
        }
    }

    // Records latencies from scan start, the last attempt and the last transport connect, then
    // stores the disconnect time read by the success and failure callbacks.
    override fun onTransportDisconnected(scanId: UUID, device: OdcDevice) {
        logger.info("ODC", "Scan ID $scanId, disconnected over BLE to ${device.accessory}")

        recordMetricCounterWithScanId(MethodName.TRANSPORT_CONNECTION_DISCONNECTED, MetricName.COUNT, 1.0, scanId)

        val scanDetails = scans[scanId]
        if (scanDetails != null) {
            val timeDisconnected = timeSupplier()
            recordLatencySinceScan(scanId, MethodName.TRANSPORT_CONNECTION_DISCONNECTED, eventTime = timeDisconnected)
            recordLatencySinceConnectionAttempt(scanId, device, MethodName.TRANSPORT_CONNECTION_DISCONNECTED)
            recordLatencySinceTransportConnection(scanId, device, MethodName.TRANSPORT_CONNECTION_DISCONNECTED)
            scanDetails.lastTransportDisconnectionLatency[device] = timeDisconnected
        }
    }

    // Signals completion and records a success count and a 1.0 rate, paired with the 0.0 rate from
    // onConnectionAttemptFailed. It then records a latency from each stored timestamp for this
    // device, and each helper skips a timestamp that was never stored.
    override fun onConnectionAttemptSucceeded(scanId: UUID, device: OdcDevice) {
        logger.info("ODC", "Scan ID $scanId, successfully connected to ${device.accessory}")
        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.COMPLETE)

        recordMetricCounterWithScanId(MethodName.CONNECTION_ATTEMPTED_SUCCESS, MetricName.COUNT, 1.0, scanId)
        recordMetricCounterWithScanId(MethodName.CONNECTION_ATTEMPTED_SUCCESS, MetricName.RATE, 1.0, scanId)
        recordLatencySinceScan(scanId, MethodName.CONNECTION_ATTEMPTED_SUCCESS)
        recordLatencySinceConnectionAttempt(scanId, device, MethodName.CONNECTION_ATTEMPTED_SUCCESS)
        recordLatencySinceTransportConnection(scanId, device, MethodName.CONNECTION_ATTEMPTED_SUCCESS)
        recordLatencySinceTransportDisconnection(scanId, device, MethodName.CONNECTION_ATTEMPTED_SUCCESS)

        val scanDetails = scans[scanId]
        if (scanDetails != null) {
            // Scan start to the last attempt on this device, that is how far into the scan the
            // successful attempt began; a start at 1000 and an attempt at 1400 give 400.
            val connectionEstablishedTime = scanDetails.lastConnectionAttemptLatency?.get(device)
            if (connectionEstablishedTime != null) {
                recordLatencySinceScan(
                    scanId,
                    MethodName.CONNECTION_ATTEMPTED_WITH_EVENTUAL_SUCCESS,
                    eventTime = connectionEstablishedTime
                )
            }

            // How many times did we attempt to connect before succeeding?
            recordMetricCounterWithScanId(
                MethodName.CONNECTION_ATTEMPTED_SUCCESS,
                MetricName.TOTAL_CONNECTION_ATTEMPTS,
                scanDetails.connectionAttemptCount,
                scanId
            )
        }
    }

    // Adds 0.0 to the success rate and records latencies the same way as success, but clears no
    // stored times, so a later attempt on this device in the same scan is counted as a retry.
    override fun onConnectionAttemptFailed(scanId: UUID, device: OdcDevice) {
        logger.info("ODC", "Scan ID $scanId, failed to connect to ${device.accessory}")
        concordanceMonitor.postConcordanceEvent(ConcordanceOperation.ON_DEMAND_CONNECTION, ConcordanceEvent.ERROR)

        recordMetricCounterWithScanId(MethodName.CONNECTION_ATTEMPTED_SUCCESS, MetricName.RATE, 0.0, scanId)
        recordMetricCounterWithScanId(MethodName.CONNECTION_ATTEMPTED_FAILURE, MetricName.COUNT, 1.0, scanId)
        recordLatencySinceScan(scanId, MethodName.CONNECTION_ATTEMPTED_FAILURE)
        recordLatencySinceConnectionAttempt(scanId, device, MethodName.CONNECTION_ATTEMPTED_FAILURE)
        recordLatencySinceTransportConnection(scanId, device, MethodName.CONNECTION_ATTEMPTED_FAILURE)
        recordLatencySinceTransportDisconnection(scanId, device, MethodName.CONNECTION_ATTEMPTED_FAILURE)
    }

    // Subtracts the scan start time from eventTime, or from the current time when eventTime is
    // null; a start at 1000 and an event at 1250 give 250, and a negative difference is recorded
    // as 0. Nothing is recorded for an unknown scan.
    private fun recordLatencySinceScan(
        scanId: UUID,
        methodName: String,
        eventTime: Long? = null
    ) {
        scans[scanId]?.also { scanDetails ->
            val actualEventTime = eventTime ?: timeSupplier()
            val latency = actualEventTime - scanDetails.scanStartTime
            recordMetricTimerWithScanId(methodName, MetricName.SCAN_TO_EVENT_LATENCY, latency.toDouble().coerceAtLeast(0.0), scanId)
        }
    }

    // Measures from the last attempt stored for this device in this scan; a missing scan or a
    // device with no attempt records nothing.
    private fun recordLatencySinceConnectionAttempt(scanId: UUID, device: OdcDevice, methodName: String) {
        scans[scanId]?.also { scanDetails ->
            val connectionAttemptTime = scanDetails.lastConnectionAttemptLatency?.get(device)
            if (connectionAttemptTime != null) {
                val latency = timeSupplier() - connectionAttemptTime
                recordMetricTimerWithScanId(methodName, MetricName.CONNECTION_ATTEMPT_TO_EVENT_LATENCY, latency.toDouble().coerceAtLeast(0.0), scanId)
            }
        }
    }

    // Same pattern as recordLatencySinceConnectionAttempt, measuring from the device's last
    // transport connect.
    private fun recordLatencySinceTransportConnection(scanId: UUID, device: OdcDevice, methodName: String) {
        scans[scanId]?.also { scanDetails ->
            val transportConnectionTime = scanDetails.lastTransportConnectionLatency?.get(device)
            if (transportConnectionTime != null) {
                val latency = timeSupplier() - transportConnectionTime
                recordMetricTimerWithScanId(methodName, MetricName.TRANSPORT_CONNECTION_TO_EVENT_LATENCY, latency.toDouble().coerceAtLeast(0.0), scanId)
            }
        }
    }

    // Same pattern again, measuring from the device's last transport disconnect.
    private fun recordLatencySinceTransportDisconnection(scanId: UUID, device: OdcDevice, methodName: String) {
        scans[scanId]?.also { scanDetails ->
            val transportDisconnectionTime = scanDetails.lastTransportDisconnectionLatency?.get(device)
            if (transportDisconnectionTime != null) {
                val latency = timeSupplier() - transportDisconnectionTime
                recordMetricTimerWithScanId(methodName, MetricName.TRANSPORT_DISCONNECTION_TO_EVENT_LATENCY, latency.toDouble().coerceAtLeast(0.0), scanId)
            }
        }
    }

    // Drops the oldest IDs until at most MAX_CLEAN_QUEUE_SIZE remain, removing each from scans;
    // removing an ID that is no longer in the map changes nothing.
    private fun cleanUpOldScans() {
        while (scansToCleanUp.size > MAX_CLEAN_QUEUE_SIZE) {
            val scanIdToClean = scansToCleanUp.remove()
            scans.remove(scanIdToClean)
        }
    }

    // Every counter carries the scan ID as a string attribute, which lets metrics from one scan be
    // grouped.
    private fun recordMetricCounterWithScanId(
        methodName: String,
        metricName: String,
        metricValue: Double,
        scanId: UUID
    ) {
        metricsRecorder.recordCounter(methodName, metricName, metricValue, attributes = mapOf("scanId" to scanId.toString()))
    }

    // Timers get the same scanId attribute as counters.
    private fun recordMetricTimerWithScanId(
        methodName: String,
        metricName: String,
        metricValue: Double,
        scanId: UUID
    ) {
        metricsRecorder.recordTimer(methodName, metricName, metricValue, attributes = mapOf("scanId" to scanId.toString()))
    }

    private companion object {
        /**
         * Number of most recently started scans whose details are kept.
         */
        private const val MAX_CLEAN_QUEUE_SIZE = 3

        /**
         * Method names share the ODC prefix; Success, Failure and Retry build on
         * CONNECTION_ATTEMPTED, for example ODC.ConnectionAttempted.Success.
         */
        object MethodName {
            private const val PREFIX = "ODC"
            const val SCAN_STARTED = "$PREFIX.ScanStarted"
            const val SCAN_COMPLETED = "$PREFIX.ScanCompleted"
            const val SCAN_CANCELLED = "$PREFIX.ScanCancelled"
            const val SCAN_FAILED = "$PREFIX.ScanFailed"
            const val CONNECTION_ATTEMPTED = "$PREFIX.ConnectionAttempted"
            const val TRANSPORT_CONNECTION_ATTEMPTED = "$PREFIX.TransportConnectionAttempted"
            const val TRANSPORT_CONNECTION_CONNECTED = "$PREFIX.TransportConnected"
            const val TRANSPORT_CONNECTION_DISCONNECTED = "$PREFIX.TransportDisconnected"
            const val CONNECTION_ATTEMPTED_SUCCESS = "$CONNECTION_ATTEMPTED.Success"
            const val CONNECTION_ATTEMPTED_WITH_EVENTUAL_SUCCESS = "$PREFIX.ConnectionAttemptedWithEventualSuccess"
            const val CONNECTION_ATTEMPTED_FAILURE = "$CONNECTION_ATTEMPTED.Failure"
            const val CONNECTION_ATTEMPTED_RETRY = "$CONNECTION_ATTEMPTED.Retry"
        }

        /**
         * Metric names combined with a MethodName in each recorder call.
         */
        object MetricName {
            const val COUNT = "Count"
            const val RATE = "Rate"
            const val SCAN_TO_EVENT_LATENCY = "ScanToEventLatency"
            const val CONNECTION_ATTEMPT_TO_EVENT_LATENCY = "ConnectionAttemptToEventLatency"
            const val TRANSPORT_CONNECTION_TO_EVENT_LATENCY = "TransportConnectionToEventLatency"
            const val TRANSPORT_DISCONNECTION_TO_EVENT_LATENCY = "TransportDisconnectionToEventLatency"
            const val TOTAL_CONNECTION_ATTEMPTS = "TotalConnectionAttempts"
            const val ATTEMPT_RENDERED_UNNECESSARY = "AttemptRenderedUnnecessary"
            const val ATTEMPT_SUPPRESSED = "AttemptSuppressed"

            private const val ERROR_CODE_PREFIX = "ErrorCode"
            /**
             * Error code 42, for example, becomes ErrorCode42.Count.
             */
            fun getErrorCodeCountName(errorCode: Int) = "$ERROR_CODE_PREFIX$errorCode.$COUNT"
        }
    }
}
