package com.amazon.sentiment.connectivity

import com.amazon.sentiment.metrics.TraceIdCalculator
import com.amazon.sentiment.metrics.VbmSyncStage
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator

/**
 * Indicates this device has successfully received a manifest entry for a given segment.
 * This function will start the tracing of the segment and report the completed
 * manifest download stage.
 *
 * @param segmentId the segment id for the created manifest entry
 */
internal class ManifestEntryReceivedReport(
    private val segmentId: String,
    private val syncEventOrchestrator: SyncEventOrchestrator<VbmSyncStage>
) {

    suspend operator fun invoke() {
        // One timestamp is used as both start and end, so the manifest stage is reported with zero
        // duration.
        val timestamp = System.currentTimeMillis()
        // Tracing must start before getTraceIdFor, otherwise there is no trace id for this segment
        // yet.
        TraceIdCalculator.startSyncFor(segmentId)
        syncEventOrchestrator.reportEvent(
            TraceIdCalculator.getTraceIdFor(segmentId),
            VbmSyncStage.DOWNLOAD_MANIFEST,
            StageState.COMPLETE,
            timestamp,
            timestamp
        )
    }
}
