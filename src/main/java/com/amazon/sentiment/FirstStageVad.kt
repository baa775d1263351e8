/*
 * Runs a streaming voice-activity model, loaded as a TensorFlow graph from assets, one feature
 * chunk at a time. Six recurrent state buffers carry over from call to call. Each submit feeds the
 * features and current state, writes the model output into the caller's buffer and overwrites the
 * state with what the run returned. reset passes the state to zeroize, and release frees the
 * session and graph, after which submit must not be called. Tensor names, state shape and feature
 * length come from native functions when the class loads.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import org.tensorflow.Graph
import org.tensorflow.Session
import org.tensorflow.Tensor

class FirstStageVad(context: Context) {
    private val graph = Graph()
    private var session: Session
    /**
     * Index i pairs with STATE_INPUT_NAME_i and with the run result at STATE_OUTPUT_OFFSET + i.
     */
    private var stateInputs: Array<FloatBuffer>
    init {
        context.assets.open("first_stage_vad.pb").use { inputStream ->
            graph.importGraphDef(inputStream.readBytes())
        }

        // All six buffers are sized from the shape of lstm_in_0, so every state input is taken to
        // share that shape. Bytes are the element count times four: a shape of [1, 64] gives 64
        // floats, which is 256 bytes. New direct buffers start zeroed.
        stateInputs = Array(6) {
            val size = STREAMING_STATE_SHAPE.reduce { acc, l -> acc * l }
            ByteBuffer.allocateDirect((size * Float.SIZE_BITS / Byte.SIZE_BITS).toInt()).asFloatBuffer()
        }
        session = Session(graph)
    }

    @InvokedFromRust
    fun submit(
        features: FloatBuffer,
        output: FloatBuffer,
        len: Long,
    ) {
        // Tensor.create copies from the buffer's current position, so features must hold len times
        // FEATURE_VECTOR_LENGTH floats from there. For example, len 10 with a length of 40 needs
        // 400 floats.
        val acousticTensor = Tensor.create(
            longArrayOf(1, len, FEATURE_VECTOR_LENGTH),
            features,
        )
        val stateInputTensors = Array(6) { i ->
            Tensor.create(STREAMING_STATE_SHAPE, stateInputs[i])
        }
        val tensors = arrayOf(acousticTensor, *stateInputTensors)
        try {
            val outputOfRun = session.runner()
                .feed(ACOUSTIC_INPUT_NAME, acousticTensor)
                .feed(STATE_INPUT_NAME_0, stateInputTensors[0])
                .feed(STATE_INPUT_NAME_1, stateInputTensors[1])
                .feed(STATE_INPUT_NAME_2, stateInputTensors[2])
                .feed(STATE_INPUT_NAME_3, stateInputTensors[3])
                .feed(STATE_INPUT_NAME_4, stateInputTensors[4])
                .feed(STATE_INPUT_NAME_5, stateInputTensors[5])
                .fetch(OUTPUT_NAME)
                .fetch(STATE_OUTPUT_NAME_0)
                .fetch(STATE_OUTPUT_NAME_1)
                .fetch(STATE_OUTPUT_NAME_2)
                .fetch(STATE_OUTPUT_NAME_3)
                .fetch(STATE_OUTPUT_NAME_4)
                .fetch(STATE_OUTPUT_NAME_5)
                .run()
            try {
                // Copy output tensor to output buffer
                output.clear()
                // clear lets writeTo fill from index 0, and rewind then leaves the data readable
                // from the start. A buffer smaller than the output throws, and the catch below
                // counts that as a failure.
                outputOfRun[OUTPUT_OFFSET].writeTo(output)
                output.rewind()
                // Copy updated state to internal buffers
                for (i in 0..5) {
                    val stateInput = stateInputs[i]
                    stateInput.clear()
                    // State is overwritten in place, so the next submit continues from where this
                    // run ended.
                    outputOfRun[STATE_OUTPUT_OFFSET + i].writeTo(stateInput)
                    stateInput.rewind()
                }
            }
            finally {
                // This runs even if a copy throws, so the fetched tensors are released before the
                // catch sees the exception.
                outputOfRun.closeAll()
            }
            Metrics.recordSuccess(MetricMethod.TFLITE_MODEL, MetricFailureName.SEGMENTATION_VAD)
        }
        catch (e : Exception) {
            // Any failure from the run or the copies is counted, logged and rethrown to the
            // caller.
            Metrics.recordFailure(MetricMethod.TFLITE_MODEL, MetricFailureName.SEGMENTATION_VAD)
            Logger.e("FirstStageVad", "Error while running First Stage Vad: $e")
            throw e
        }
        tensors.forEach{ it.close() }
    }

    @InvokedFromRust
    fun reset() {
        // Every state buffer is passed to zeroize; otherwise submit keeps updating them.
        stateInputs.forEach { it.zeroize() }
    }

    fun release() {
        session.close()
        graph.close()
    }

    companion object {
        /**
         * This block is declared before the properties below, so the library is loaded before
         * their initializers call the external functions.
         */
        init {
            System.loadLibrary("tensorflow_inference")
        }
        private val FEATURE_VECTOR_LENGTH = WorkflowParameters.getFeatureVectorLength()
        private val ACOUSTIC_INPUT_NAME = getAcousticInputName()
        private const val OUTPUT_OFFSET = 0
        private val OUTPUT_NAME = getOutputName()
        private val STATE_INPUT_NAME_0 = getStateInputName("lstm_in_0")
        private val STATE_INPUT_NAME_1 = getStateInputName("lstm_in_1")
        private val STATE_INPUT_NAME_2 = getStateInputName("lstm_in_2")
        private val STATE_INPUT_NAME_3 = getStateInputName("lstm_in_3")
        private val STATE_INPUT_NAME_4 = getStateInputName("lstm_in_4")
        private val STATE_INPUT_NAME_5 = getStateInputName("lstm_in_5")
        /** Index of the first state output in the results of a run; state outputs follow the model output. */
        private const val STATE_OUTPUT_OFFSET = 1
        private val STATE_OUTPUT_NAME_0 = getStateOutputName("lstm_in_0")
        private val STATE_OUTPUT_NAME_1 = getStateOutputName("lstm_in_1")
        private val STATE_OUTPUT_NAME_2 = getStateOutputName("lstm_in_2")
        private val STATE_OUTPUT_NAME_3 = getStateOutputName("lstm_in_3")
        private val STATE_OUTPUT_NAME_4 = getStateOutputName("lstm_in_4")
        private val STATE_OUTPUT_NAME_5 = getStateOutputName("lstm_in_5")
        private val STREAMING_STATE_SHAPE = getStateShape("lstm_in_0")
        val SEGMENTATION_VAD_MEANS = getSegmentationVadMeans()
        val SEGMENTATION_VAD_VARIANCES = getSegmentationVadVariances()
        val VAD_CONFIDENCE_THRESHOLD_APPLICATION = getVadConfidenceThresholdApplication()
        val VAD_CONFIDENCE_THRESHOLD_ACCESSORY = getVadConfidenceThresholdAccessory()

        private external fun getAcousticInputName(): String

        private external fun getOutputName(): String

        private external fun getSegmentationVadMeans(): FloatArray

        private external fun getSegmentationVadVariances(): FloatArray

        private external fun getStateInputName(name: String): String

        private external fun getStateOutputName(name: String): String

        private external fun getStateShape(name: String): LongArray

        private external fun getVadConfidenceThresholdAccessory(): Float

        private external fun getVadConfidenceThresholdApplication(): Float
    }
}
