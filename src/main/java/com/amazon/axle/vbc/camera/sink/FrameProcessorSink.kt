/*
 * Receives camera frames through a RenderScript YUV input surface, converts the newest one to an
 * RGBA bitmap and hands a copy to a FrameHandler on a thread pool. acquireSurface picks the size
 * and builds the allocations, pool, semaphore and a dedicated handler thread, so it must run
 * before any frame arrives; releaseSurface tears them down. Each buffer callback posts a task to
 * the handler thread, which drains every queued buffer, reports all but the newest as not
 * available, and converts the newest. A semaphore with one permit per pool thread caps the frames
 * in flight, and a frame that finds no free permit is reported as not available.
 */
package com.amazon.axle.vbc.camera.sink

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Size
import android.view.Surface
import com.amazon.axle.vbc.camera.CameraOrchestrator
import com.amazon.axle.vbc.twirl.FrameHandler
import com.amazon.wellness.platform.logging.AxleLog
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal class FrameProcessorSink(
    private val renderScript: RenderScript,
    private val targetHeights: IntArray
) : CameraOrchestrator.CameraSink() {

    /**
     * While null, buffers are still drained from the input surface but none is converted.
     */
    internal var frameHandler: FrameHandler? = null
    /**
     * Incremented for every received buffer, including dropped ones, and reset by setListener, so
     * the number passed to onFrameAvailable counts buffers since the listener was set.
     */
    private var frameCount = AtomicInteger(0)
    private lateinit var dimensions: Size
    private lateinit var intrinsicYuvToRGB: ScriptIntrinsicYuvToRGB
    private lateinit var inputAllocation: Allocation
    private lateinit var outputAllocation: Allocation
    private lateinit var outputBitmap: Bitmap
    private lateinit var frameProcessingHandler: Handler
    private lateinit var frameProcessingThread: HandlerThread
    private lateinit var executorService: ExecutorService
    /**
     * A permit is held from before the conversion until the handler callback returns on a pool
     * thread.
     */
    internal lateinit var semaphore: Semaphore

    override fun getAspectRatio() = ASPECT_RATIO

    override fun getTargetHeights() = targetHeights

    override fun isUsable(sizes: Array<Size>): Boolean = true

    override fun acquireSurface(sizes: Array<Size>): Surface {
        AxleLog.debug(TAG, "acquireSurface(...)")
        // The chosen size fixes both the input allocation and the output bitmap, so it must be set
        // before initialize runs.
        dimensions = determineBestSize(sizes)
        AxleLog.debug(TAG, "frame dimensions: ${dimensions.width}x${dimensions.height}")
        initialize()
        return inputAllocation.surface
    }

    override fun releaseSurface() {
        AxleLog.debug(TAG, "releaseSurface(...)")
        // The pool goes first so that handler callbacks finish, or are interrupted, before the
        // allocations they came from are destroyed.
        stopParallelProcessing()
        frameProcessingThread.quitSafely()
        // quitSafely lets already posted runs finish, and join waits for them, so no run calls
        // ioReceive or forEach on a destroyed allocation.
        frameProcessingThread.join()
        inputAllocation.surface.release()
        inputAllocation.destroy()
        outputAllocation.destroy()
    }

    private fun initialize() {
        val threads = getOptimalThreadNumber()
        executorService = Executors.newWorkStealingPool(threads)
        semaphore = Semaphore(threads)
        intrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript))
        val inputType = Type.Builder(renderScript, Element.YUV(renderScript))
            .setYuvFormat(ImageFormat.YUV_420_888)
            .setX(dimensions.width)
            .setY(dimensions.height)
            .create()
        // USAGE_IO_INPUT makes the allocation the consumer of a producer surface; each ioReceive
        // latches the next queued buffer into it.
        inputAllocation = Allocation.createTyped(renderScript, inputType, Allocation.USAGE_SCRIPT or Allocation.USAGE_IO_INPUT)
        intrinsicYuvToRGB.setInput(inputAllocation)

        outputBitmap = Bitmap.createBitmap(dimensions.width, dimensions.height, Bitmap.Config.ARGB_8888)
        // The output allocation is backed by outputBitmap, so syncAll(USAGE_SHARED) makes the
        // converted pixels visible in the bitmap.
        outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap)

        frameProcessingThread = HandlerThread("FrameProcessingThread").apply { start() }
        frameProcessingHandler = Handler(frameProcessingThread.looper)

        val frameProcessingTask = FrameProcessingTask()
        // The listener is registered last because its callback posts to frameProcessingHandler,
        // which must already exist.
        inputAllocation.setOnBufferAvailableListener(frameProcessingTask)
    }

    fun setListener(frameHandler: FrameHandler) {
        this.frameHandler = frameHandler
        frameCount.set(0)
    }

    private fun stopParallelProcessing() {
        AxleLog.debug(TAG, "Attempting to shutdown the executorService")
        executorService.shutdown()
        try {
            // Waits at most SHUTDOWN_TIMEOUT ms for queued handler calls before interrupting them.
            if (!executorService.awaitTermination(SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS)) {
                AxleLog.error(TAG, "waited for the timeout time $SHUTDOWN_TIMEOUT ms and shutting down executorService now!")
                executorService.shutdownNow()
            } else {
                AxleLog.info(TAG, "ExecutorService terminated!")
            }
        } catch (e: InterruptedException) {
            AxleLog.error(TAG, "Interrupted! Shutting down the executorService now!", e)
            executorService.shutdownNow()
            // Restores the interrupt flag that the caught exception cleared.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * For example, 8 cores give 8 - 1 - 2 = 5, which is capped to 4; 4 cores give 1, which is
     * raised to 2.
     */
    private fun getOptimalThreadNumber(): Int {
        val totalCPUCores = Runtime.getRuntime().availableProcessors()
        // Reserve 2 cores for app background and other app operations.
        val reservedCores = 2
        // Reserve 1 cores for main thread.
        val activityThread = 1
        // Maximum core support [2 to 4]
        return (totalCPUCores - activityThread - reservedCores).coerceIn(2, 4)
    }

    inner class FrameProcessingTask : Allocation.OnBufferAvailableListener, Runnable {
        /**
         * Number of buffers signalled but not yet received; it is read and written only under
         * synchronized(this).
         */
        private var pendingFrames = 0

        /**
         * Posting once per buffer can queue several runs; the first run to execute handles them
         * all and removes the rest.
         */
        override fun onBufferAvailable(allocation: Allocation?) {
            synchronized(this) {
                pendingFrames++
                frameProcessingHandler.post(this)
            }
        }

        override fun run() {
            var bitmap: Bitmap
            val startTime = SystemClock.elapsedRealtime()
            val thisRun: Int
            synchronized(this) {
                // other frames are input before we get to process it
                // equivalent to dropping older frames
                // latest frame is also pending within "refresh run" so it will not be dropped
                thisRun = pendingFrames
                // This run takes every buffer counted so far, so the extra queued posts would only
                // repeat the work.
                frameProcessingHandler.removeCallbacks(this)
                pendingFrames = 0
            }
            var frameCount = 0
            (1..thisRun).forEach {
                frameCount = this@FrameProcessorSink.frameCount.incrementAndGet()
                // ignore previous frames in thisRun
                if (it != thisRun) {
                    frameHandler?.onFrameNotAvailable()
                }
                // important to get/pluck all previous frames from producer side
                inputAllocation.ioReceive()
            }

            // The buffers were already received above, so returning here drops the frame without
            // holding up the camera.
            if (frameHandler == null) {
                AxleLog.info(TAG, "FrameHandler not set. Ignoring the frame..")
                return
            }
            // Throttle the frame processing, ignore additional frames if semaphore not available.
            if (!semaphore.tryAcquire()) {
                frameHandler!!.onFrameNotAvailable()
                AxleLog.warn(TAG, "Unable to acquire semaphore. Not processing frame..")
                return
            }
            try {
                // The conversion reads whichever YUV buffer the last ioReceive latched.
                intrinsicYuvToRGB.forEach(outputAllocation)
                outputAllocation.syncAll(Allocation.USAGE_SHARED)
                // The copy is needed because outputBitmap is overwritten by the next conversion
                // while the handler may still be reading on a pool thread.
                bitmap = outputBitmap.copy(outputBitmap.config, false)
                val endTime = SystemClock.elapsedRealtime()
                AxleLog.debug(TAG, "Time to do yuv -> rgb conversion: ${endTime - startTime}ms")
                executorService.submit {
                    try {
                        frameHandler!!.onFrameAvailable(frameCount, bitmap)
                    } catch (e: Exception) {
                        AxleLog.error(TAG, "Unhandled exception while processing a frame..", e)
                    } finally {
                        // The permit is released here rather than in run, so it stays held for the
                        // whole handler call.
                        semaphore.release()
                    }
                }
            } catch (e: Exception) {
                AxleLog.error(TAG, "Unhandled exception while converting frame from yuv -> rbg.", e)
                // This runs only when conversion or submit throws, since the submitted task will
                // then never release the permit.
                semaphore.release()
            }
        }
    }

    private companion object {
        private const val TAG = "FrameProcessorSink"
        /**
         * Fixed 16:9 aspect ratio.
         */
        private val ASPECT_RATIO = Pair(16, 9)
        private const val SHUTDOWN_TIMEOUT = 100L
    }
}
