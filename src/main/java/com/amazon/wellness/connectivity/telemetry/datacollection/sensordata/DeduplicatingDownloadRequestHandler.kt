package com.amazon.wellness.connectivity.telemetry.datacollection.sensordata

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.telemetry.TelemetryType
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataUploadContext
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataUploader
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Deduplicates sensor data download requests so that only one download runs at a time.
 *
 * When a new download is triggered while one is already in progress, returns the traceId
 * of the active download for correlation in diagnostic logs.
 *
 * @param downloadContext Coroutine dispatcher for launching the download job
 * @param dataUploader Pauses uploads before download starts, resumes after completion
 * @param wallClockTimeSource Wall-clock time in milliseconds
 */
internal class DeduplicatingDownloadRequestHandler(
    val downloadContext: CoroutineDispatcher,
    val dataUploader: CollectedDataUploader,
    val wallClockTimeSource: () -> Long,
    val logger: ScopedLogger
) {
    /**
     * Tracks the currently active download along with its traceId.
     * Cleared once the download completes.
     */
    private val currentDownload = AtomicReference<ActiveDownload?>(null)

    /**
     * Handles download requests using lock-free compareAndSet pattern.
     *
     * @param session The accessory session to use for the download
     * @param block The download operation to execute (receives session and the active download)
     * @return The traceId of the active download (existing or newly created)
     */
    suspend fun handleRequest(
        session: AccessorySession,
        block: suspend (AccessorySession, ActiveDownload) -> Unit
    ): String {
        val nextTraceId = ActiveDownload(
            traceId = UUID.randomUUID().toString(),
            startTimeMillis = wallClockTimeSource()
        )

        // Atomic CAS which updates the current download with the next traceId if there is no current download in
        // progress.
        var currentDownload: ActiveDownload?
        do {
            // Loop exits once a download is seen or this call's CAS wins; a failed CAS means
            // another caller set it first, so re-read and dedupe to it.
            currentDownload = this.currentDownload.get()
        } while (currentDownload == null && !this.currentDownload.compareAndSet(null, nextTraceId))

        // Non-null here means another request owns the download; this call's nextTraceId is
        // dropped unused.
        if (currentDownload != null) {
            // Download already in progress - return existing traceId for correlation
            logger.info("[${currentDownload.traceId}] Deduped download request to an in-progress download.")
            // Callers sharing one download all get the same traceId, so their logs correlate.
            return currentDownload.traceId
        }

        // This is a new download
        logger.info("[${nextTraceId.traceId}] Starting a new download request for sensor data.")

        // Uploads are paused before the job launches so none run while the download is in
        // progress.
        dataUploader.pauseProcessing()
        // The job outlives this suspend call, so the traceId is returned before the download
        // finishes.
        GlobalScope.launch(downloadContext) {
            // The lines in finally run even if block throws, so currentDownload is cleared and
            // uploads resume after a failed download too.
            try {
                block(session, nextTraceId)
            } finally {
                // Clear the reference after download completes
                this@DeduplicatingDownloadRequestHandler.currentDownload.set(null)
                // Cleared before resuming, so a request arriving now starts a fresh download and
                // pauses uploads again.
                dataUploader.startProcessing(CollectedDataUploadContext(nextTraceId.traceId, TelemetryType.SENSOR_DATA))
            }
        }

        // Returned right after launch, not after completion.
        return nextTraceId.traceId
    }
}
