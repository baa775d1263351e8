/*
 * Rotates a video file by 90 degrees with Mp4Composer and blocks the calling thread until the
 * composer reports an outcome or 30 seconds pass. The listener callbacks and the waiting thread
 * share one monitor object. Only onCompleted sets the success flag. Cancellation, failure and
 * timeout all end with an exception on the caller's thread.
 */
package com.amazon.wellness.jack.react

import com.amazon.wellness.platform.logging.AxleLog
import com.daasuu.mp4compose.Rotation
import com.daasuu.mp4compose.composer.Mp4Composer

private const val TAG = "JackVideoUtils"
/**
 * This caps the wait at 30,000 ms, which is 30 s. If the composition is still running at that
 * point, the caller gets the same exception as a failure.
 */
private const val MAX_WAITING_MS = 30_000L

internal fun rotateVideoBlocking(source: String, destination: String) {
    // The success flag is read and written only while holding this monitor, so the waiting thread
    // sees the callback's write.
    val waitObject = Object()
    var success = false

    val mp4Composer = Mp4Composer(source, destination)
    mp4Composer.rotation(Rotation.ROTATION_90)
    mp4Composer.listener(object : Mp4Composer.Listener {
            override fun onProgress(progress: Double) {
                AxleLog.info(TAG, "onProgress = $progress")
            }

            override fun onCurrentWrittenVideoTime(timeUs: Long) {
                AxleLog.info(TAG, "onCurrentWrittenVideoTime = $timeUs")
            }

            // Only completion sets success. onCanceled and onFailed just wake the waiter, which
            // then throws.
            override fun onCompleted() {
                AxleLog.info(TAG, "rotate completed : Destination \u2192 $destination")
                synchronized(waitObject) {
                    success = true
                    waitObject.notify()
                }
            }

            override fun onCanceled() {
                AxleLog.info(TAG, "rotate canceled")
                synchronized(waitObject) {
                    waitObject.notify()
                }
            }

            override fun onFailed(exception: Exception) {
                AxleLog.error(TAG, "rotate failed", exception)
                synchronized(waitObject) {
                    waitObject.notify()
                }
            }
        })
    mp4Composer.start()

    AxleLog.info(TAG, "waiting for rotate to complete...")
    synchronized(waitObject) {
        // wait releases the monitor while it blocks, so a callback can enter its synchronized
        // block and notify. Any wake without success throws, whether from cancellation, failure or
        // the timeout running out.
        waitObject.wait(MAX_WAITING_MS)
        if (!success) {
            throw Exception("failed rotating")
        }
    }
}
