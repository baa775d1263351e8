/*
 * Builds one fixed 256x192 striped bitmap at construction. Once load has wrapped the interpreter
 * in MsraNet, run estimates a single pose on that same image each time. run must follow load,
 * because msraNet is lateinit.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.samplers

import android.graphics.Bitmap
import android.graphics.Color

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraNet
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

import org.tensorflow.lite.Interpreter

class PoseSampler(val poseCalibFilePath: String) : AlgoSampler {
    private val bitmapSample: Bitmap
    private lateinit var msraNet: MsraNet

    init {
        // Scale a single white pixel up to the model input size
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, Color.WHITE)
        // Scaling one white pixel up gives a fully white image 256 wide and 192 high.
        bitmapSample = Bitmap.createScaledBitmap(bitmap,
            256,
            192,
            true)

        // Paint every other column gray
        for (x in 0 until 256) {
            for (y in 0 until 192) {
                // Even columns (x = 0, 2, ..., 254) turn gray and odd columns stay white, giving
                // 128 stripes of each.
                if (x % 2 == 0) {
                    bitmapSample.setPixel(x, y, Color.GRAY)
                }
            }
        }
    }

    override fun load(interpreter: Interpreter) {
        msraNet = MsraNet(interpreter, poseCalibFilePath)
    }

    @Throws(AiwRuntimeError::class)
    override fun run() {
        // These repeat the bitmap's 256 by 192 size, so changing the image size means changing
        // both places.
        msraNet.estimateSinglePose(
            bitmapSample,
            256,
            192
        )
    }
}
