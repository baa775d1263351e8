/*
 * Runs as the completion callback of one segment request and uses the orchestrator's
 * captureDataManager to check whether every block of the segment is stored. When all blocks are
 * stored, it sets the persisted segment's status to Complete and clears the orchestrator's ongoing
 * GetAudioSegments request if the update succeeds. It then flags the shared audioTransferContext
 * and asks the orchestrator to schedule the processor job. Every call, whether or not the segment
 * is complete, then records an AUDIO_SEGMENT_TRANSFER success and reports latency since the start
 * time given at construction.
 */
package com.amazon.sentiment.accessory

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryAudioSegmentTransferStatus

/**
 * Handler invoked when an audio segment request from the accessory completes. If all blocks of the
 * segment were received, the segment is marked as **Complete** and the accessory audio processor
 * job is scheduled if the capture is ready.
 */
internal class SegmentTransferCompletionHandler(
    private val segment: AudioTransferOrchestrator.SegmentIdInformation,
    private val segmentTransferStartTime: Long,
    private val orchestrator: AudioTransferOrchestrator,
    private val audioTransferContext: AudioTransferOrchestrator.AudioTransferContext
) : () -> Unit {
    override fun invoke() {
        // When this check is false, the whole completion branch is skipped and only the success
        // and latency metrics below are recorded.
        if (orchestrator.captureDataManager
            .checkAllBlocksReceived(segment.captureId, segment.segmentId)
        ) {
            Logger.i("AudioTrfOrchestrator", "All blocks received for $segment.")
            orchestrator.recordMetricForSegmentTransferComplete(segment.captureId)

            val accessoryAudioSegment =
                orchestrator
                    .captureDataManager
                    .getAccessoryAudioSegment(segment.captureId, segment.segmentId)
            // A missing record is counted as a failure, but it does not stop the context flag and
            // the scheduling below.
            if (accessoryAudioSegment == null) {
                Logger.e(
                    "AudioTrfOrchestrator",
                    "In onSegmentRequestComplete - AccessoryAudioSegment " +
                        "record can't be found in the DB for " +
                        "segment $segment."
                )

                Metrics.recordFailure(
                    method = MetricMethod.ACCESSORY_SYNC,
                    name = MetricFailureName.GET_ACCESSORY_SEGMENT_TO_MARK_TRANSFER_COMPLETE
                )
            } else {
                Metrics.recordSuccess(
                    method = MetricMethod.ACCESSORY_SYNC,
                    name = MetricFailureName.GET_ACCESSORY_SEGMENT_TO_MARK_TRANSFER_COMPLETE
                )
                // The status is changed on the fetched object, so it reaches storage only through
                // the update call that follows.
                accessoryAudioSegment.transferStatus = AccessoryAudioSegmentTransferStatus.Complete
                val wasAccessoryAudioSegmentUpdated = orchestrator
                    .captureDataManager
                    .updateAccessoryAudioSegment(accessoryAudioSegment)
                // Only an explicit false counts as a failed update.
                if (wasAccessoryAudioSegmentUpdated == false) {
                    Logger.e(
                        "AudioTrfOrchestrator",
                        "Unable to update transfer " +
                            "status to complete for: " +
                            "captureId:${accessoryAudioSegment.captureId} " +
                            "segmentId:${accessoryAudioSegment.segmentId}."
                    )
                    Metrics.recordFailure(
                        method = MetricMethod.ACCESSORY_SYNC,
                        name = MetricFailureName
                            .UPDATE_ACCESSORY_SEGMENT_STATE_TRANSFER_COMPLETE
                    )
                } else {
                    Metrics.recordSuccess(
                        method = MetricMethod.ACCESSORY_SYNC,
                        name = MetricFailureName
                            .UPDATE_ACCESSORY_SEGMENT_STATE_TRANSFER_COMPLETE
                    )

                    // This is reached only after a successful update, so a missing record or a
                    // failed update leaves the ongoing request set.
                    orchestrator.unsetOngoingGetAudioSegmentsRequest(audioTransferContext)
                }
            }

            // This is set inside the all-blocks branch but outside the lookup and update checks,
            // so it is set even when the record was missing or not updated.
            audioTransferContext.apply {
                // At least one segment of this transfer has been received completely.
                hasCompleteSegments = true
            }

            // Schedule the accessory audio processor job if the capture is ready.
            orchestrator.scheduleAccessoryAudioProcessorJobIfCaptureIsReady(
                segment.captureId,
                audioTransferContext
            )
        }

        Metrics.recordSuccess(
            method = MetricMethod.ACCESSORY_SYNC,
            name = MetricFailureName.AUDIO_SEGMENT_TRANSFER
        )

        // Report segment transfer latency
        val totalTransferTime = System.currentTimeMillis() - segmentTransferStartTime
        // Latency is the wall-clock difference in milliseconds: a start of 1,000 and a current
        // time of 3,500 give 2500.0, which is reported with both ids.
        orchestrator.transferLatencyMetrics.reportLatencyBySegmentLength(
            segment.captureId,
            segment.segmentId,
            totalTransferTime.toDouble()
        )
        Logger.d(
            "AudioTrfOrchestrator",
            "Segment:$segment transferred in " +
                "$totalTransferTime milliseconds."
        )
    }
}
