/*
 * Lets a caller block until the recorded file is closed after writing. The observer watches only
 * CLOSE_WRITE, each event adds one semaphore permit, and waitForFileToBeClosed takes one.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

import android.os.FileObserver

import com.amazon.wellness.platform.logging.AxleLog

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

private const val TAG = "RecordedFileObserver"

class RecordedFileObserver(private val observerFilePath: String) :
    FileObserver(observerFilePath, CLOSE_WRITE) {
  private var syncStopSemaphore = Semaphore(0)

  override fun onEvent(event: Int, path: String?) {
    AxleLog.debug(TAG, "Get CLOSE_WRITE for file: $observerFilePath")
    syncStopSemaphore.release() // will mark file as closed
  }

  fun waitForFileToBeClosed() {
    AxleLog.debug(TAG, "Waiting for file to be fully closed: $observerFilePath")
    // Waits at most two seconds and ignores the result, so it returns even if no close event
    // arrived.
    syncStopSemaphore.tryAcquire(2, TimeUnit.SECONDS)
    AxleLog.debug(TAG, "Finished waiting for file to be fully closed: $observerFilePath")
  }
}
