package com.amazon.wellness.connectivity.datacollection.sensordata

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.datacollection.CollectedDataType
import com.amazon.wellness.connectivity.datacollection.CollectedDataUploadContext
import com.amazon.wellness.connectivity.datacollection.CollectedDataUploader
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Handles download requests from the phone and de-duplicates multiple requests when one is already in-progress
 */
internal class DeduplicatingDownloadRequestHandler(
    val downloadContext: CoroutineDispatcher,
    val dataUploader: CollectedDataUploader,
    val wallClockTimeSource: () -> Long,
    val logger: ScopedLogger
) {
    /**
     * Holds the download that currently owns the band; null means none is running. It is cleared
     * only by the launched coroutine once block finishes, normally or by throwing.
     */
    private val currentDownload = AtomicReference<ActiveDownload?>(null)

    /**
     * Handle a sensor data download request. If no download is in-progress we'll start it in a coroutine and return
     * the new download's traceId. If a download is in-progress, we won't start a new one and instead return the traceId
     * of the download that's in-progress.
     *
     * @property session Accessory session to communicate with connected band
     * @property block Lambda that executes a download.
     */
    suspend fun handleRequest(
        session: AccessorySession,
        block: suspend (AccessorySession, ActiveDownload) -> Unit
    ): String {
        // A random UUID serves as the traceId that tracks the status of this download
        val newDownload = ActiveDownload(UUID.randomUUID().toString(), wallClockTimeSource())
        // Yields either the download started by this call or the one already in progress, so both
        // paths share the traceId and log handling below.
        val activeDownloadOnThisThread = run launchNewDownloadOnThisThread@{
            // Compare-and-set loop: only one caller can swap null for its download, and a caller
            // that loses the race rereads and returns the winner's download.
            do {
                val activeDownload = currentDownload.get()
                if (activeDownload != null) {
                    // Stop here, a download is already in progress
                    return@launchNewDownloadOnThisThread activeDownload
                }
            } while (!currentDownload.compareAndSet(null, newDownload))

            // Reached only by the caller that won the swap, so pausing and launching happen once
            // per download.
            logger.info("[${newDownload.traceId}] Starting a new download request for sensor data.")

            // Pause the data uploader while we download sensor data from the band
            dataUploader.pauseProcessing()

            // This will be the start of our coroutine that does sensor data processing
            GlobalScope.launch(downloadContext) {
                // Even if block throws, the lines in finally still run, so currentDownload is
                // cleared and the uploader resumes.
                try {
                    block(session, newDownload)
                } finally {
                    // Clear the current download since we're done with this request
                    currentDownload.set(null)

                    // Resume processing of sensor data files and start processing them right away
                    dataUploader.startProcessing(
                        CollectedDataUploadContext(
                            traceId = newDownload.traceId,
                            type = CollectedDataType.SENSOR_DATA
                        )
                    )
                }
            }

            // Returns before the download finishes; the caller gets the traceId while the
            // coroutine keeps running.
            newDownload
        }

        val traceId = activeDownloadOnThisThread.traceId
        // Compared by identity; the equality of a data class could in principle match a different
        // request with the same values.
        if (activeDownloadOnThisThread !== newDownload) {
            logger.info("[$traceId] Deduped download request to an in-progress download.")
        }

        return traceId
    }
}
