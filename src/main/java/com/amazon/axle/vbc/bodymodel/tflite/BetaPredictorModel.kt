/*
 * Turns weight, height, body-fat percentage and six body measurements into betas by feeding them
 * as nine floats to a TF Lite model chosen by gender. Each call builds its own interpreter, runs
 * it once and closes it.
 */
package com.amazon.axle.vbc.bodymodel.tflite

import android.content.res.AssetManager

import com.amazon.axle.vbc.bodymodel.data.BodyMeasurements
import com.amazon.axle.vbc.bodymodel.model.Betas
import com.amazon.axle.vbc.bodymodel.model.Gender

import java.nio.ByteBuffer
import java.nio.ByteOrder

class BetaPredictorModel(private val assetManager: AssetManager, private val gender: Gender) {

    /** Runs the beta prediction model on the given body data and returns the predicted betas. */
    fun runInference(
        weightKg: Float,
        heightCm: Float,
        bodyFatPercentage: Float,
        bodyMeasurements: BodyMeasurements
    ): Betas {
        /* Construct input features array */
        val inputData = floatArrayOf(
            weightKg,
            heightCm,
            bodyFatPercentage,
            bodyMeasurements.footToJaw,
            bodyMeasurements.spine,
            bodyMeasurements.rightArm,
            bodyMeasurements.leftArm,
            bodyMeasurements.rightLeg,
            bodyMeasurements.leftLeg,
        )
        val interpreter = createInterpreter(assetManager, gender)
        // Direct buffer sized for exactly nine floats (36 bytes) in native byte order; the loop
        // below writes all nine values of inputData.
        val inputTensor =
            ByteBuffer.allocateDirect(9 * Float.SIZE_BYTES).order(ByteOrder.nativeOrder())
        (0 until 9).forEach { inputTensor.putFloat(inputData[it]) }
        val output = Array(outputDimensions[0]) { FloatArray(outputDimensions[1]) }

        interpreter.use { it.run(inputTensor, output) }

        // Only the first 300 of the 306 output values become betas.
        return Betas(output[0].asSequence().take(300).toList())
    }
}
