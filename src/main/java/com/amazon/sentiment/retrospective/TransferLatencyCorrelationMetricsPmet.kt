/*
 * Looks up a stored audio segment, turns its length into whole seconds, and records the transfer
 * latency as an accessory sync timer named by a 30-second length bucket. If the segment isn't
 * stored, it logs an error and records nothing.
 */
package com.amazon.sentiment.retrospective

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryCaptureDataManager

/**
 * Component for reporting the latency correlation PMET.
 */
class TransferLatencyCorrelationMetricsPmet(
    private val captureDataManager: AccessoryCaptureDataManager
) {
    /**
     * Reports a metric for the latency correlation PMET, using the stored segment length in
     * captureDataManager.
     */
    fun reportLatencyBySegmentLength(
        captureId: Long,
        segmentId: String,
        transferLatencyMillis: Double
    ) {
        val segment = captureDataManager.getAccessoryAudioSegment(
            captureId,
            segmentId
        )
        if (segment == null) {
            Logger.e(
                "TransferLatencyCorrelation",
                "Reported correlation metrics for segment that doesn't exist in the database: capture: $captureId | segment: $segmentId"
            )
            return
        }

        // Integer division truncates, so 59999 becomes 59, not 60.
        val durationSeconds: Long = (segment.endTime - segment.startTime) / 1000
        val durationMetricBucket = getLengthBucketString(durationSeconds)
        Metrics.recordTimerWithPostfix(
            MetricMethod.ACCESSORY_SYNC,
            MetricTimerName.TRANSFER_LATENCY_VS_SEGMENT_LENGTH,
            durationMetricBucket,
            transferLatencyMillis
        )
    }

    companion object {
        fun getLengthBucketString(length: Long): String {
            val bucketSize = 30L
            val thisBucket = length / bucketSize
            // Lower bound is length rounded down to a multiple of 30: 75 gives "60-90", and
            // exactly 30 gives "30-60". Division truncates toward zero, so -10 also gives "0-30".
            return "${thisBucket * bucketSize}-${(1 + thisBucket) * bucketSize}"
        }
    }
}
