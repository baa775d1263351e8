/*
 * Runs single-person pose estimation on one camera frame. The bitmap is rotated to portrait,
 * resized with 192 and 256, and handed to an MsraNet built once from the constructor's interpreter
 * and calibration path. Each stage is timed in uptime milliseconds and logged at debug level under
 * a shared performance tag.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

import android.graphics.Bitmap
import android.os.SystemClock

import com.amazon.wellness.aiwAlgorithms.algorithms.utils.ImageUtils
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

import org.tensorflow.lite.Interpreter

class MsraRunner(var interpreter: Interpreter, var poseCalibFilePath: String) {
    /**
     * Built once at construction, so reassigning interpreter or poseCalibFilePath afterwards does
     * not rebuild it.
     */
    private var msraNet = MsraNet(interpreter, poseCalibFilePath)
    private val log: IAlgoLogger = AlgoLogger.logger

    @Throws(AiwRuntimeError::class)
    fun executeAlgorithm(imageBuffer: Bitmap, frameTime: Long): MsraNet.Person {

        val startTime = SystemClock.uptimeMillis()

        val rotateBitmap = ImageUtils.rotatePortraitBitmap(imageBuffer)

        var absoluteTime = SystemClock.uptimeMillis() - startTime
        log.debug("AiwAlgoPerformance", "[MSRA] Bitmap rotation time: $absoluteTime ms.")

        var t = SystemClock.uptimeMillis()
        val scaledBitmap = ImageUtils.resizeBitmap(rotateBitmap, 192, 256)
        absoluteTime = SystemClock.uptimeMillis() - t
        log.debug("AiwAlgoPerformance", "[MSRA] Bitmap scale time: $absoluteTime ms.")
        
        t = SystemClock.uptimeMillis()
        // Gets the scaled bitmap as input but the rotated bitmap's width and height, not 192 and
        // 256.
        val person = msraNet.estimateSinglePose(scaledBitmap, rotateBitmap.width , rotateBitmap.height)
        absoluteTime = SystemClock.uptimeMillis() - t
        log.debug("AiwAlgoPerformance", "[MSRA] Single pose estimation time: $absoluteTime ms.")

        return person
    }
}
