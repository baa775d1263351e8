package com.amazon.vf.camera.cameraHelpers

import android.os.FileObserver
import com.amazon.vf.camera.logger.ICameraLogger
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

private const val TAG_REC_FILE_OBSERVER = "RecordedFileObserver"

class RecordedFileObserver(private val observerFilePath: String, private val log: ICameraLogger) : FileObserver(observerFilePath, CLOSE_WRITE) {
    /**
     * Starts with zero permits, so waiting blocks until a CLOSE_WRITE event releases one.
     */
    private var syncStopSemaphore: Semaphore = Semaphore(0)
    override fun onEvent(event: Int, path: String?) {
        // This will be called only when file is closed after write. We'll consume this event to release the semaphore (init new Semaphore(0)).
        log.debug(TAG_REC_FILE_OBSERVER, "Get CLOSE_WRITE for file: $observerFilePath")
        // Each close-after-write adds a permit; permits from earlier closes stay and let a later
        // wait return at once.
        syncStopSemaphore.release()
    }


    fun waitForFileToBeClosed() {
        log.debug(TAG_REC_FILE_OBSERVER, "Waiting for file to be fully closed: $observerFilePath")
        // The acquire result is ignored, so callers cannot tell a real close from the 2 second
        // timeout.
        syncStopSemaphore.tryAcquire(2, TimeUnit.SECONDS) // wait up to 2 seconds and then "give up" (meaning we never got the onEvent callback).
        log.debug(TAG_REC_FILE_OBSERVER, "Finished waiting for file to be fully closed: $observerFilePath")
    }
}
