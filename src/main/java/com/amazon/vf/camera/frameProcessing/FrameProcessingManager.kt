/*
 * Converts camera frames into bitmaps stamped with the wall-clock time and hands them out.
 * processImage decodes a frame at most once. When a capture has been requested, it puts the bitmap
 * into a one-slot queue. When callbacks are registered, it passes the same pair to each of them in
 * its own coroutine. Each subscribe call must first be allowed by
 * CameraStateManager.enableFrameProcessing. Removing the last subscriber, or calling destruct,
 * disables frame processing again.
 */
package com.amazon.vf.camera.frameProcessing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import com.amazon.vf.camera.Camera
import com.amazon.vf.camera.cameraHelpers.CameraStateManager
import com.amazon.vf.camera.cameraHelpers.image_YUV_420_888_ToByteArray
import com.amazon.vf.camera.logger.ICameraLogger
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class FrameProcessingManager(private val log: ICameraLogger) {
    /**
     * Callbacks keyed by subscriber ID, so a repeated ID replaces the earlier callback. Writes and
     * the snapshot taken in processImage lock on this map.
     */
    private val subscribers: HashMap<String, (Pair<Bitmap, Long>) -> Unit> = hashMapOf()
    /**
     * With a capacity of one, put waits until the previous bitmap has been taken, which blocks the
     * thread calling processImage.
     */
    private val bitmapQueue: LinkedBlockingQueue<Pair<Bitmap, Long>> = LinkedBlockingQueue(1)
    private var shouldCaptureImage: AtomicBoolean = AtomicBoolean(false)
    private val bmpFactoryOptions = BitmapFactory.Options()
    private val tag = "VFCameraFrameProcessor"
    private var moduleStateManager: CameraStateManager = CameraStateManager(log)

    // Initialize bmp factory options
    init {
        bmpFactoryOptions.inPreferredConfig = Camera.IMAGE_READER_PREFERRED_CONFIG
    }

    fun subscribe(subscriberId: String, processingCallback: (Pair<Bitmap, Long>) -> Unit) {
        // A false result rejects the call, even when the ID is already registered and would only
        // have been replaced.
        if (!moduleStateManager.enableFrameProcessing()) {
            log.error(tag, "Subscriber $subscriberId failed to register due camera module state '${moduleStateManager.getActiveState()}'")
            return
        }

        if (subscribers.containsKey(subscriberId)) {
            log.error(tag, "Subscriber $subscriberId is already registered. This will override existing key.")
            synchronized(subscribers) { subscribers[subscriberId] = processingCallback }
            return
        }

        synchronized(subscribers) { subscribers[subscriberId] = processingCallback }

        log.info(tag, "Subscriber '$subscriberId' successfully registered.")
    }

    fun unsubscribe(subscriberId: String) {
        if (!subscribers.containsKey(subscriberId)) {
            log.error(tag, "Subscriber $subscriberId is not found.")
            return
        }

        if (synchronized(subscribers) { subscribers.remove(subscriberId) } == null) {
            log.error(tag, "Remove subscriber ID: $subscriberId failed.")
            return
        }

        log.info(tag, "Subscriber '$subscriberId' successfully removed.")

        if (subscribers.isEmpty()) {
            moduleStateManager.disableFrameProcessing()
        }
    }

    fun processImage(image: Image, isMock: Boolean = false, mockBitmap: Bitmap? = null) {
        // When a capture was requested, convert the image and hand it over through the queue
        var bmp: Pair<Bitmap, Long>? = null
        // compareAndSet reads and clears the flag in one step, so two concurrent frames cannot
        // both serve a single capture request.
        if(shouldCaptureImage.compareAndSet(true,false)){
            bmp = convertBitmapWTimestamp(image, isMock, mockBitmap)
            bitmapQueue.put(bmp) //Will block until a spot in the queue has opened up
        }

        //Notify all subscribers as soon as we as we get the image
        if (subscribers.isNotEmpty()) {
            // Reuses the bitmap already made for the queue, so each frame is decoded at most once.
            if (bmp == null) {
                bmp = convertBitmapWTimestamp(image, isMock, mockBitmap)
            }
            // The callbacks are copied under the lock and iterated outside it, so a callback that
            // subscribes or unsubscribes does not disturb this loop. Each callback runs in its own
            // GlobalScope coroutine and receives the same Pair instance.
            synchronized(subscribers) { subscribers.values.toList() }.forEach { callback ->
                GlobalScope.async {
                    callback(bmp!!)
                }
            }
        }
    }

    /**
     * Drops any pending capture request and all callbacks, then disables frame processing even if
     * nothing was subscribed.
     */
    fun destruct(){
        shouldCaptureImage.set(false)
        synchronized(subscribers) { subscribers.clear() }
        moduleStateManager.disableFrameProcessing()
    }

    //Convert the image to a bitmap paired with the current timestamp.
    private fun convertBitmapWTimestamp(image: Image, isMock: Boolean, mockBitmap: Bitmap?): Pair<Bitmap, Long> {
        // If isMock is true but mockBitmap is null, the real image is decoded instead. In both
        // cases the timestamp is taken at conversion time, not from the Image.
        if (isMock && mockBitmap != null) {
            return Pair(mockBitmap, System.currentTimeMillis())
        }
        val imgByteBuffer = image_YUV_420_888_ToByteArray(image)
        val bmp = BitmapFactory.decodeByteArray(imgByteBuffer, 0, imgByteBuffer.count(), bmpFactoryOptions)
        return Pair(bmp, System.currentTimeMillis())
    }
}
