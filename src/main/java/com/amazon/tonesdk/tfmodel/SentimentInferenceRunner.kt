/*
 * Runs a TensorFlow Lite model over normalized acoustic feature frames, three frames at a time,
 * and returns activation, valence and 70 tone scores for the last chunk processed. The model is
 * loaded from app assets when the object is built. All input, output and state buffers are direct,
 * in native byte order and reused across calls. A hidden state written by each run is copied back
 * as input to the next, so it carries across chunks and across submit calls until
 * resetAcousticState zeroes it.
 */
package com.amazon.tonesdk.tfmodel

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.tonesdk.extension.asDirect
import com.amazon.tonesdk.extension.normalize
import com.amazon.tonesdk.extension.zeroize
import com.amazon.tonesdk.jni.WorkflowParameters
import com.amazon.tonesdk.logging.Logger
import com.amazon.tonesdk.model.ScopedMetrics
import com.amazon.tonesdk.model.TonePredictorConfiguration
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter

@InvokedFromRust
class SentimentInferenceRunner @Throws(IOException::class) constructor(
    context: Context,
    tonePredictorConfiguration: TonePredictorConfiguration,
) {
    companion object {
        init {
            // The companion's init block runs before the property initializers below, so the
            // native library is loaded before WorkflowParameters is queried for the feature
            // length.
            System.loadLibrary("tonesdkandroid")
        }

        /**
         * Floats per frame; every offset in submit is this times a frame index.
         */
        val FEATURE_VECTOR_LENGTH =
            WorkflowParameters.getFeatureVectorLength()

        /**
         * 1 x 5120 floats, so each state buffer below is 20480 bytes.
         */
        private val ACOUSTIC_STATE_SHAPE = longArrayOf(1, 5 * 1024)
    }

    /**
     * The asset is read fully into memory and its stream is closed by use before the interpreter
     * is built from those bytes.
     */
    val tfliteInterpreter =
        context.assets.open(tonePredictorConfiguration.modelLocation).use { tfliteModel ->
            Interpreter(ByteBuffer.wrap(tfliteModel.readBytes()).asDirect())
        }

    /**
     * Passed as the second model input on every run, so each chunk sees the state left by the
     * chunk before it.
     */
    val acousticStatePrev = ByteBuffer.allocateDirect(
        ACOUSTIC_STATE_SHAPE[0].toInt() * ACOUSTIC_STATE_SHAPE[1].toInt() * Float.SIZE_BYTES
    ).order(ByteOrder.nativeOrder())
    /**
     * Receives the hidden_states output and is copied into acousticStatePrev after each run.
     */
    val acousticStateCur = ByteBuffer.allocateDirect(
        ACOUSTIC_STATE_SHAPE[0].toInt() * ACOUSTIC_STATE_SHAPE[1].toInt() * Float.SIZE_BYTES
    ).order(ByteOrder.nativeOrder())

    // Holds one model input unit of 3 frames
    val inputFeatures = ByteBuffer.allocateDirect(
        (FEATURE_VECTOR_LENGTH * 3 * 1 * Float.SIZE_BYTES).toInt()
    ).order(ByteOrder.nativeOrder())

    /**
     * Holds one float that each run overwrites, so after submit it holds only the last chunk's
     * value.
     */
    val activationFeatures = ByteBuffer.allocateDirect(Float.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
    val valenceFeatures = ByteBuffer.allocateDirect(Float.SIZE_BYTES)
        .order(ByteOrder.nativeOrder())
    // One float per tone output
    val tonesFeatures = ByteBuffer.allocateDirect(
        (70L * Float.SIZE_BYTES).toInt()
    ).order(ByteOrder.nativeOrder())

    /**
     * May be null here; submit asserts it with !! and throws NullPointerException if it is absent.
     */
    val normalizationConfig = tonePredictorConfiguration.normalizationConfig

    @InvokedFromRust
    fun submit(
        acousticInput: FloatBuffer,
        numFrames: Long,
        outputActivation: FloatBuffer,
        outputValence: FloatBuffer,
        outputTones: FloatBuffer,
    ) {
        val scopedMetrics = ScopedMetrics("SentimentInferenceRunner", "submit")

        scopedMetrics.recordTimer("sentiment_inference_runner_submit_kotlin_time") {
            // Throws IllegalArgumentException before any model run when fewer than one full chunk
            // is given.
            require(numFrames >= 3L) {
                "numFrames must be >= MODEL_INPUT_UNIT_FRAMES. numFrames=$numFrames, " +
                    "MODEL_INPUT_UNIT_FRAMES=3"
            }

            // Ignore remainder samples less than MODEL_INPUT_UNIT_FRAMES
            val modelInputUnitFrames = 3L
            // Example: numFrames = 8 gives 8 - 2 = 6 usable frames, so there are two chunks and
            // the duration metric records 60 ms.
            val numUsableFrames = numFrames - (numFrames % modelInputUnitFrames)

            // Adds one per call, not one per frame.
            scopedMetrics.recordCounter("number_of_frames_processed_count", 1.0)
            // Each frame covers 10 ms
            scopedMetrics.recordTimer(
                "total_length_of_frames_processed_ms_time",
                numUsableFrames * 10L
            )

            // The loop slices this as consecutive frames of FEATURE_VECTOR_LENGTH floats, so it
            // must hold at least numUsableFrames of them or limit throws.
            val normalizedInput = acousticInput.normalize(normalizationConfig!!)

            // Chunk starts are 0, 3, 6 and so on.
            for (frame in 0 until numUsableFrames step modelInputUnitFrames) {
                val startPos = (FEATURE_VECTOR_LENGTH * frame).toInt()
                val endPos = ((frame + modelInputUnitFrames) * FEATURE_VECTOR_LENGTH).toInt()
                // Position is set before limit, which stays in bounds because the previous chunk's
                // limit equals the new start. With frame 3, the window is [3L, 6L), exactly one
                // chunk of floats.
                normalizedInput.position(startPos).limit(endPos)

                // clear puts position at 0, so the float view below covers the buffer from its
                // start.
                inputFeatures.clear()
                inputFeatures.asFloatBuffer().put(normalizedInput)
                inputFeatures.rewind()

                // Inputs are passed by position: features first, then the previous state.
                val inputArray = arrayOf(
                    inputFeatures,
                    acousticStatePrev,
                )

                // Rewound so that each run writes its outputs from offset 0.
                activationFeatures.rewind()
                valenceFeatures.rewind()
                tonesFeatures.rewind()

                // Outputs are bound by tensor name rather than by position.
                val outputMap = mapOf(
                    tfliteInterpreter.getOutputIndex("tf_activation/tf_activation") to activationFeatures,
                    tfliteInterpreter.getOutputIndex("tf_valence/tf_valence") to valenceFeatures,
                    tfliteInterpreter.getOutputIndex("hidden_states") to acousticStateCur,
                    tfliteInterpreter.getOutputIndex("tf_tones/tf_tones") to tonesFeatures
                )

                try {
                    tfliteInterpreter.runForMultipleInputsOutputs(inputArray, outputMap)
                } catch (e: Exception) {
                    scopedMetrics.recordCounter("sentiment_inference_runner_submit_kotlin_failure", 1.0)
                    Logger.error("SentimentInferenceRunner: Error while running sentiment inference: $e")
                    // Rethrowing skips the remaining chunks, and acousticStatePrev keeps the state
                    // from the last successful chunk.
                    throw e
                }

                // This makes this chunk's hidden state the input for the next chunk or the next
                // submit.
                acousticStatePrev.clear()
                acousticStateCur.rewind()
                acousticStatePrev.put(acousticStateCur)

                // Both are rewound so the next run and the next copy start at offset 0.
                acousticStateCur.rewind()
                acousticStatePrev.rewind()
            }

            // Reached only when every chunk ran, since a failure rethrows above.
            scopedMetrics.recordCounter("sentiment_inference_runner_submit_kotlin_failure", 0.0)

            // outputActivation needs room for one float and outputTones for 70, or put throws
            // BufferOverflowException.
            outputActivation.clear()
            activationFeatures.rewind()
            outputActivation.put(activationFeatures.asFloatBuffer())
            outputActivation.rewind()

            outputValence.clear()
            valenceFeatures.rewind()
            outputValence.put(valenceFeatures.asFloatBuffer())
            outputValence.rewind()

            outputTones.clear()
            tonesFeatures.rewind()
            outputTones.put(tonesFeatures.asFloatBuffer())
            outputTones.rewind()
        }
    }

    @InvokedFromRust
    fun resetAcousticState() {
        // Zeroes both state buffers, so the next submit starts with no state from earlier input.
        acousticStatePrev.zeroize()
        acousticStateCur.zeroize()
    }
}
