package com.amazon.sentiment.accessory

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryAudioSegmentTransferStatus
import com.amazon.sentiment.retrospective.AccessoryMetrics

/**
 * Handler invoked when a failure occurs while an audio segment is transferred from the accessory.
 *
 * For a [BulkDataException]:
 * * If the accessory reports it is busy, the segment is left as **Pending** so that it is
 *   transferred on the next notification.
 * * Otherwise the segment is marked as **Failed** so that it is no longer requested, unless it
 *   has already been transferred.
 */
internal class SegmentTransferErrorHandler(
    private val segment: AudioTransferOrchestrator.SegmentIdInformation,
    private val orchestrator: AudioTransferOrchestrator,
    private val accessoryId: String,
    private val audioTransferContext: AudioTransferOrchestrator.AudioTransferContext
) : (Throwable) -> Unit {
    /**
     * Every failure is logged and counted against the accessory first; only a BulkDataException
     * changes segment state or releases the ongoing request.
     */
    override fun invoke(e: Throwable) {
        Logger.e(
            "AudioTrfOrchestrator",
            "There was an error receiving the audio segment (${segment.segmentId})." +
                " Error: ${e.message}"
        )

        Metrics.recordFailure(
            method = MetricMethod.ACCESSORY_SYNC,
            name = MetricFailureName.AUDIO_SEGMENT_TRANSFER
        )
        // Counted for any throwable, not just BulkDataException.
        orchestrator.recordTransferFailure(accessoryId)

        when (e) {
            is BulkDataException -> {
                Metrics.recordError(
                    method = MetricMethod.ACCESSORY_SYNC,
                    name = MetricErrorName.AUDIO_BULK_DATA_EXCEPTION,
                    detail = e.errorCode.toString()
                )

                // BUSY leaves the stored status untouched so the segment is requested again on the
                // next notification.
                when (e.errorCode) {
                    ErrorCode.BUSY -> {
                        Logger.d(
                            "AudioTrfOrchestrator",
                            "Leaving transferStatus as Pending to be transferred on the next notification."
                        )
                    }
                    else -> {
                        // Re-read from storage so a segment already marked Complete is not
                        // downgraded to Failed.
                        val accessoryAudioSegment = orchestrator
                            .captureDataManager
                            .getAccessoryAudioSegment(segment.captureId, segment.segmentId)

                        (accessoryAudioSegment?.transferStatus).let { transferStatus ->
                            when (transferStatus) {
                                // No stored record means there is nothing to mark; only a log is
                                // written.
                                null -> {
                                    Logger.e(
                                        "AudioTrfOrchestrator",
                                        "Tried to retrieve audio chunk for a non-persisted segment $segment."
                                    )
                                }
                                // A late failure after a completed transfer is ignored so the
                                // finished segment keeps its status.
                                AccessoryAudioSegmentTransferStatus.Complete -> {
                                    Logger.e(
                                        "AudioTrfOrchestrator",
                                        "Transfer failed (${e.errorCode.name}) for segment that has already been transferred [segmentId: ${segment.segmentId}], ignoring.." // ktlint-disable max-line-length
                                    )
                                }
                                else -> {
                                    // Any other status becomes Failed so it is no longer
                                    // requested; the !! holds because a null record took the null
                                    // branch.
                                    Logger.d(
                                        "AudioTrfOrchestrator",
                                        "Setting transferStatus of(${segment.segmentId}-${segment.captureId}) to Failed, so we no longer request it." // ktlint-disable max-line-length
                                    )
                                    // setting the segment request status to 'Failed'.
                                    accessoryAudioSegment!!.transferStatus =
                                        AccessoryAudioSegmentTransferStatus.Failed
                                    // The update result is not checked here, unlike in the
                                    // completion handler.
                                    orchestrator
                                        .captureDataManager
                                        .updateAccessoryAudioSegment(accessoryAudioSegment)
                                }
                            }
                        }
                    }
                }

                /**
                 * Since the request failed for this segment, we have no information if other
                 * segments were requested or not so we try to schedule the APJ scheduler which in
                 * turn checks if the capture is complete or not.
                 */
                orchestrator.scheduleAccessoryAudioProcessorJobIfCaptureIsReady(
                    captureId = segment.captureId,
                    transferContext = audioTransferContext
                )

                // reset the ongoing GetAudioSegments request.
                orchestrator.unsetOngoingGetAudioSegmentsRequest(audioTransferContext)

                // clean metrics entry for the segments.
                AccessoryMetrics.cleanSegmentEntry(segment.segmentId)
            }
            else -> {
                // Instrument errors when transferring audio from the accessory.
                Metrics.recordError(
                    method = MetricMethod.ACCESSORY_SYNC,
                    name = MetricErrorName.AUDIO_EXCEPTION,
                    detail = e::class.simpleName.toString()
                )
            }
        }
    }
}
