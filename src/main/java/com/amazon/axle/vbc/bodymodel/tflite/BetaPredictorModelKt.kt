/*
 * Builds a single-threaded TF Lite interpreter from an encrypted model asset picked by gender and
 * decrypted with the body model keys. It also fixes the 1 x 306 output shape that callers
 * allocate.
 */
@file:JvmName("BetaPredictorModelKt")

package com.amazon.axle.vbc.bodymodel.tflite

import android.content.res.AssetManager

import com.amazon.axle.vbc.bodymodel.BodyModelKeys
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.util.decryptFileAsByteBuffer

import org.tensorflow.lite.Interpreter

fun createInterpreter(assetManager: AssetManager, gender: Gender): Interpreter {
    // The when has no else branch, so every Gender value needs its own model path here.
    val modelPath = when (gender) {
        Gender.MALE -> "bodymodel/tflite/VBFSlider_Male_BF_Pred.tflite.enc"
        Gender.FEMALE -> "bodymodel/tflite/VBFSlider_Female_BF_Pred.tflite.enc"
    }
    val tfliteOptions = Interpreter.Options()
    tfliteOptions.setNumThreads(1)
    return Interpreter(
        decryptFileAsByteBuffer(
            assetManager = assetManager,
            assetPath = modelPath,
            encryptionKeys = BodyModelKeys.encryptionKeys
        ),
        tfliteOptions
    )
}

/**
 * Configure the TF Lite interpreter output dimensions.
 */
internal val outputDimensions = arrayOf(1, 306)
