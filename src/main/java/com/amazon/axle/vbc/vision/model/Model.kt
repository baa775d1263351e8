/*
 * Defines the shared frame path for vision models: processFrame packs a bitmap's pixels into a
 * native-order direct buffer through the subclass's addPixelValue, hands that buffer to
 * runInference and logs the elapsed milliseconds.
 */
package com.amazon.axle.vbc.vision.model

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import com.amazon.axle.vbc.vision.model.data.ModelParams
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Abstract superclass for a vision model  */
abstract class Model<T>(val modelParams: ModelParams) {
    fun processFrame(bitmap: Bitmap): T {
        val start = SystemClock.elapsedRealtime()
        val ret = runInference(convertBitmapToByteBuffer(bitmap))
        Log.d(
                "Model",
                "Time cost to run model inference: "
                        + (SystemClock.elapsedRealtime() - start)
                        + "ms"
        )
        return ret
    }

    private fun convertBitmapToByteBuffer(bitmap: Bitmap): ByteBuffer {
        // Sized from the model input, for example batch 1, 64 by 64 pixels, 3 channels and 1 byte
        // each gives 12288 bytes.
        val ret =
                ByteBuffer.allocateDirect(
                        modelParams.inputBatchSize *
                                modelParams.inputWidth *
                                modelParams.inputHeight *
                                modelParams.inputChannels *
                                modelParams.bytesPerChannel
                )
        ret.order(ByteOrder.nativeOrder())
        val pixels = IntArray(modelParams.inputWidth * modelParams.inputHeight)
        // The bitmap must fit the model input: getPixels writes width times height values into an
        // array sized for inputWidth times inputHeight and throws if that array is too small.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (pixel in pixels) {
            addPixelValue(ret, pixel)
        }
        return ret
    }

    protected abstract fun addPixelValue(byteBuffer: ByteBuffer, pixelValue: Int)

    protected abstract fun runInference(byteBuffer: ByteBuffer): T

    companion object
}
