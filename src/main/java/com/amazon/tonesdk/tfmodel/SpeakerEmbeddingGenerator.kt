/*
 * Produces a speaker embedding by feeding normalized feature frames one at a time through a
 * TensorFlow Lite model loaded from assets. A recurrent state is threaded through every run. That
 * state lives in the state field across submit calls until reset zeroes it, and only the final
 * frame's embedding is copied to the caller. release closes the interpreter, so no submit can
 * follow it.
 */
package com.amazon.tonesdk.tfmodel

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.asDirect
import com.amazon.tonesdk.extension.normalize
import com.amazon.sentiment.zeroize
import com.amazon.tonesdk.jni.WorkflowParameters
import com.amazon.tonesdk.logging.Logger
import com.amazon.tonesdk.model.ScopedMetrics
import com.amazon.tonesdk.model.SpeakerEmbeddingCreatorConfiguration
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter

class SpeakerEmbeddingGenerator(
    context: Context,
    speakerEmbeddingCreatorConfiguration: SpeakerEmbeddingCreatorConfiguration
) {
    companion object {
        init {
            System.loadLibrary("tonesdkandroid")
        }

        val FEATURE_VECTOR_LENGTH =
            WorkflowParameters.getFeatureVectorLength()

        /**
         * 3 x 2 x 1 x 512 = 3072 floats, which is 12288 bytes for each state buffer.
         */
        private val STREAMING_STATE_SHAPE = longArrayOf(3, 2, 1, 512)
        /**
         * Size in bytes of a single frame of features.
         */
        private val INPUT_SIZE_BYTES = FEATURE_VECTOR_LENGTH * 1 * Float.SIZE_BYTES
    }

    val tfliteInterpreter =
        context.assets.open(speakerEmbeddingCreatorConfiguration.modelLocation!!).use { tfliteModel ->
            Interpreter(ByteBuffer.wrap(tfliteModel.readBytes()).asDirect())
        }

    /**
     * Passed as the second model input; it carries state across frames and calls.
     */
    val state = ByteBuffer.allocateDirect(
        ((STREAMING_STATE_SHAPE.reduce { accId, id -> accId * id }) * Float.SIZE_BYTES).toInt()
    ).order(ByteOrder.nativeOrder())

    val normalizationConfig = speakerEmbeddingCreatorConfiguration.normalizationConfig

    @InvokedFromRust
    fun submit(input: FloatBuffer, inputLen: Long, output: FloatBuffer) {
        val scopedMetrics = ScopedMetrics("SpeakerEmbeddingGenerator", "submit")

        scopedMetrics.recordTimer("speaker_embedding_generator_submit_kotlin_time") {
            // These buffers are allocated anew on each call, and a new buffer starts zeroed.
            val internalBuffer = ByteBuffer.allocateDirect(INPUT_SIZE_BYTES.toInt()).order(ByteOrder.nativeOrder())
            // 2048 bytes is 512 floats of embedding. If inputLen is 0 the loop is skipped and the
            // caller receives 512 zeros.
            val buffer = ByteBuffer.allocateDirect(2048).order(ByteOrder.nativeOrder())
            // Receives lstm_state on each run before it is copied into state.
            val internalState = ByteBuffer.allocateDirect(
                ((STREAMING_STATE_SHAPE.reduce { accId, id -> accId * id }) * Float.SIZE_BYTES).toInt()
            ).order(ByteOrder.nativeOrder())

            // Throws NullPointerException through !! when the configuration has no normalization
            // config.
            val normalizedInput = input.normalize(normalizationConfig!!)

            // One model run per frame, so inputLen = 100 means 100 runs.
            for (frame in 0 until inputLen) {
                val startPos = (frame * FEATURE_VECTOR_LENGTH).toInt()

                val endPos = if (frame + 1 <= inputLen) {
                    ((frame + 1) * FEATURE_VECTOR_LENGTH).toInt()
                } else {
                    (inputLen * FEATURE_VECTOR_LENGTH).toInt()
                }
                // The previous limit equals the new start, so setting position first stays in
                // bounds. For frame 2, the window is [2L, 3L).
                normalizedInput.position(startPos).limit(endPos)

                internalBuffer.clear()
                // clear puts position at 0, so the float view covers the buffer from its start.
                internalBuffer.asFloatBuffer().put(normalizedInput)
                internalBuffer.rewind()

                // Inputs are passed by position: features first, then state.
                val inputArray = arrayOf(
                    internalBuffer,
                    state
                )
                // Rewound so each run writes the embedding from offset 0.
                buffer.rewind()
                val outputMap = mapOf(
                    tfliteInterpreter.getOutputIndex("siamese_LSTM/embeddings") to buffer,
                    tfliteInterpreter.getOutputIndex("siamese_LSTM/lstm_state") to internalState
                )

                try {
                    tfliteInterpreter.runForMultipleInputsOutputs(inputArray, outputMap)
                    // Recorded once for each frame that succeeds.
                    scopedMetrics.recordCounter("speaker_embedding_generator_submit_kotlin_failure", 0.0)
                } catch (e: Exception) {
                    Logger.error("SpeakerEmbeddingGenerator: Error while running SID Embedding Generation: $e")
                    scopedMetrics.recordCounter("speaker_embedding_generator_submit_kotlin_failure", 1.0)
                    // Rethrowing skips the remaining frames, and state keeps the value from the
                    // last successful frame.
                    throw e
                }

                // Copies the new state in as the next frame's input.
                state.clear()
                internalState.rewind()
                state.put(internalState)

                internalState.rewind()
                state.rewind()
            }

            // output must hold at least 512 floats, or put throws BufferOverflowException.
            output.clear()
            buffer.rewind()
            output.put(buffer.asFloatBuffer())
            output.rewind()
        }
    }

    @InvokedFromRust
    fun reset() {
        // Only the shared state needs clearing, because submit allocates its other buffers anew on
        // each call.
        state.zeroize()
    }

    fun release() {
        tfliteInterpreter.close()
    }
}
