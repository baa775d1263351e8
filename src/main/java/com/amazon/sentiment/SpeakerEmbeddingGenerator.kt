/*
 * Turns a run of per-frame feature vectors into one speaker embedding by running a streaming
 * TFLite model one frame at a time. The model is read from assets at construction, and a state
 * buffer sized from the native shape persists across submit calls, so successive submits continue
 * the same sequence until reset is called. submit feeds each frame together with the current
 * state, copies the model's new state back, and writes the last frame's embedding into the
 * caller's buffer. Tensor names, sizes and the state shape come from native getters in the
 * companion, which loads the library first.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter

class SpeakerEmbeddingGenerator(context: Context) {
    private val tfliteInterpreter: Interpreter
    /**
     * Passed to the model as input 1 on every frame and overwritten with the model's state output
     * after each frame. Its size is the product of STREAMING_STATE_SHAPE times 4 bytes: a shape of
     * [1, 2, 128] gives 256 floats, 1024 bytes.
     */
    private val state: ByteBuffer

    init {
        val buffer = context.assets
            .open("speaker_id_embedding_generation.tflite")
            .use {
                ByteBuffer.wrap(it.readBytes()).asDirect()
            }
        tfliteInterpreter = Interpreter(buffer)

        // reduce throws on an empty shape; native order makes floats written through views match
        // what the interpreter reads.
        state = ByteBuffer.allocateDirect(
            (STREAMING_STATE_SHAPE.reduce { acc, n -> acc * n } * Float.SIZE_BYTES).toInt(),
        ).order(ByteOrder.nativeOrder())
    }

    /**
     * inputLen counts frames, and input must hold inputLen * FEATURE_VECTOR_LENGTH floats from
     * index 0; input's position and limit are left set to the last frame. Only the embedding from
     * the last frame reaches output, because earlier frames only advance state. With inputLen 0
     * the loop never runs and output receives the freshly allocated, zero-filled embedding buffer.
     */
    @InvokedFromRust
    fun submit(input: FloatBuffer, inputLen: Long, output: FloatBuffer) {
        val inputBuffer = ByteBuffer.allocateDirect(INPUT_SIZE_BYTES.toInt()).order(ByteOrder.nativeOrder())
        val embeddingBuffer = ByteBuffer.allocateDirect(EMBEDDING_SIZE_BYTES.toInt()).order(ByteOrder.nativeOrder())
        // A separate buffer lets the interpreter write the new state while it still reads the old
        // one from state.
        val stateOutBuffer = ByteBuffer.allocateDirect(
            (STREAMING_STATE_SHAPE.reduce { acc, n -> acc * n } * Float.SIZE_BYTES).toInt(),
        ).order(ByteOrder.nativeOrder())
        // model takes features for a single frame at a time
        for (i in 0 until inputLen step MODEL_INPUT_UNIT_FRAMES.toLong()) {
            // This is the float window for frame i. With 40 features and inputLen 3 the windows
            // are [0,40), [40,80) and [80,120). Since MODEL_INPUT_UNIT_FRAMES is 1, the first
            // branch is always taken.
            val inputUpperBound = if (i + MODEL_INPUT_UNIT_FRAMES <= inputLen) {
                (i + MODEL_INPUT_UNIT_FRAMES) * FEATURE_VECTOR_LENGTH
            } else {
                inputLen * FEATURE_VECTOR_LENGTH
            }
            input.position((i * FEATURE_VECTOR_LENGTH).toInt()).limit(inputUpperBound.toInt())
            inputBuffer.clear()
            // Copies the floats between input's position and limit into the byte buffer through a
            // view, and the rewind keeps the interpreter reading from byte 0.
            inputBuffer.asFloatBuffer().put(input)
            inputBuffer.rewind()
            // Inputs are matched by position, so features must sit at index 0 and state at index
            // 1.
            val inputs = arrayOf(
                inputBuffer,
                state,
            )
            embeddingBuffer.rewind()
            // Outputs are keyed by indices looked up by tensor name, so their order here does not
            // matter.
            val outputs = mapOf(
                tfliteInterpreter.getOutputIndex(EMBEDDING_OUTPUT_NAME) to embeddingBuffer,
                tfliteInterpreter.getOutputIndex(STATE_OUTPUT_NAME) to stateOutBuffer,
            )
            try {
                tfliteInterpreter.runForMultipleInputsOutputs(inputs, outputs)
                Metrics.recordSuccess(MetricMethod.TFLITE_MODEL, MetricFailureName.SID_EMBEDDING_GENERATION)
            } catch (e: Exception) {
                Logger.e("SpeakerEmbeddingGenerator", "Error while running embedding inference: $e")
                Metrics.recordFailure(MetricMethod.TFLITE_MODEL, MetricFailureName.SID_EMBEDDING_GENERATION)
                // Rethrows after logging so the Rust caller sees the failure, and state keeps its
                // value from before this frame.
                throw e
            }

            // update state for single frame
            state.clear()
            stateOutBuffer.rewind()
            state.put(stateOutBuffer)
            // rewind state buffers for the next frame
            stateOutBuffer.rewind()
            state.rewind()
        }
        // clear makes put write from index 0, and the final rewind leaves output ready to read.
        output.clear()
        embeddingBuffer.rewind()
        output.put(embeddingBuffer.asFloatBuffer())
        output.rewind()
    }

    /**
     * Goes through zeroize on the same buffer that submit carries between calls, so call this
     * before starting an unrelated sequence.
     */
    @InvokedFromRust
    fun reset() {
        Logger.d("SpeakerEmbeddingGenerator", "Reset LSTM state")
        state.zeroize()
    }

    fun release() {
        tfliteInterpreter.close()
    }

    companion object {
        /**
         * This must stay first, because companion members initialize in textual order and the
         * initializers below call external functions.
         */
        init {
            System.loadLibrary("sentiment")
        }

        private val FEATURE_VECTOR_LENGTH = WorkflowParameters.getFeatureVectorLength()
        private val EMBEDDING_OUTPUT_NAME = getEmbeddingOutputName()
        private val STATE_INPUT_NAME = getStateInputName()
        private val STATE_OUTPUT_NAME = getStateOutputName()
        private val STREAMING_STATE_SHAPE = getStreamingStateShape()

        // the streaming model keeps a state that is preserved between calls
        private const val MODEL_INPUT_UNIT_FRAMES: Int = 1
        private val EMBEDDING_SIZE: Long = getSpeakerEmbeddingLength()
        private val EMBEDDING_SIZE_BYTES: Long = EMBEDDING_SIZE * Float.SIZE_BYTES.toLong()
        /**
         * Bytes for one model step, for example 40 features × 1 frame × 4 bytes = 160.
         */
        private val INPUT_SIZE_BYTES: Long = FEATURE_VECTOR_LENGTH * MODEL_INPUT_UNIT_FRAMES * Float.SIZE_BYTES.toLong()
        val SPEAKER_ID_MEANS = getSpeakerIdMeans()
        val SPEAKER_ID_VARIANCES = getSpeakerIdVariances()
        val OPTIMAL_SEGMENT_LENGTH_ACCESSORY_KOTLIN = getOptimalSegmentLengthAccessory();
        val OPTIMAL_SEGMENT_LENGTH_APPLICATION_KOTLIN = getOptimalSegmentLengthApplication();
        val MIN_SEGMENT_LENGTH_ACCESSORY_KOTLIN = getMinSegmentLengthAccessory();
        val MIN_SEGMENT_LENGTH_APPLICATION_KOTLIN = getMinSegmentLengthApplication();
        val ENABLE_AVERAGE_EMBEDDINGS_ACCESSORY_KOTLIN = getEnableAverageEmbeddingsAccessory();
        val ENABLE_AVERAGE_EMBEDDINGS_APPLICATION_KOTLIN = getEnableAverageEmbeddingsApplication();

        private external fun getStreamingStateShape(): LongArray
        private external fun getEmbeddingOutputName(): String
        private external fun getStateInputName(): String
        private external fun getStateOutputName(): String
        private external fun getSpeakerEmbeddingLength(): Long
        private external fun getSpeakerIdMeans(): FloatArray
        private external fun getSpeakerIdVariances(): FloatArray
        private external fun getOptimalSegmentLengthAccessory(): Int
        private external fun getOptimalSegmentLengthApplication(): Int
        private external fun getMinSegmentLengthAccessory(): Int
        private external fun getMinSegmentLengthApplication(): Int
        private external fun getEnableAverageEmbeddingsAccessory(): Boolean
        private external fun getEnableAverageEmbeddingsApplication(): Boolean
    }
}
