/*
 * Runs a TensorFlow Lite emotion model over acoustic feature frames passed in from native code and
 * fills activation, valence and tone output buffers. The companion first loads the native library,
 * then reads names, sizes and shapes from it. The constructor uses those values to size direct
 * buffers and loads the model asset. submit splits the frames into fixed-size chunks and runs the
 * model once per chunk, carrying the model's acoustic state output into the next run, so state
 * spans chunks and calls until resetAcousticState. It records frame counts, processed length and
 * execution time as metrics, and release closes the interpreter.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter

/**
 * Each instance owns one interpreter and one acoustic state, so independent audio streams need
 * separate instances.
 */
class SentimentInferenceRunner(context: Context) {
    private val tfliteInterpreter: Interpreter
    /**
     * The state fed to the next model run: it holds the previous run's state output, or the reset
     * state.
     */
    private val acousticStatePrev: ByteBuffer
    /**
     * Receives the state output of each run before it is copied into acousticStatePrev.
     */
    private val acousticStateCur: ByteBuffer
    /**
     * Staging buffer in native byte order that holds one chunk of features as the interpreter's
     * first input.
     */
    private val inputFeatures: ByteBuffer
    /**
     * This and the next two output buffers are reused for every chunk, so after submit they hold
     * the last chunk's predictions.
     */
    private val activationFeatures: ByteBuffer
    private val valenceFeatures: ByteBuffer
    private val tonesFeatures: ByteBuffer

    /**
     * @param acousticInput  Features used as input to the model. The x-axis indexes the features
     *                       from a single time frame (x-axis), and the y-axis indexes each time frame.
     *                       This buffer should be direct and should vectorize along the x-axis
     *                       (neighboring elements along the x-axis should be adjacent in memory).
     * @param outputActivation  Contains the predicted activation values. The buffer's x-axis indexes the
     *                         predictions, and the buffer's y-axis indexes time frames.
     * @param outputValence  Contains the predicted valence values. The buffer's x-axis indexes the
     *                       predictions, and the buffer's y-axis indexes time frames.
     * @param outputTones  Contains the predicted tone values. The buffer's x-axis indexes the
     *                     predictions, and the buffer's y-axis indexes time frames.
     */
    @InvokedFromRust
    fun submit(
        acousticInput: FloatBuffer,
        numFrames: Long,
        outputActivation: FloatBuffer,
        outputValence: FloatBuffer,
        outputTones: FloatBuffer
    ) {
        // At least one full chunk is required; with fewer frames, adjustedNumFrames would be zero
        // and no chunk would run.
        require(numFrames >= MODEL_INPUT_UNIT_FRAMES) {
            "numFrames must be >= MODEL_INPUT_UNIT_FRAMES. " +
                "numFrames=$numFrames, MODEL_INPUT_UNIT_FRAMES=$MODEL_INPUT_UNIT_FRAMES"
        }

        // Trailing frames that do not fill a chunk are dropped; e.g. with 50-frame chunks, 130
        // frames become 100, processed as frames 0–49 and 50–99.
        val adjustedNumFrames = numFrames - (numFrames % MODEL_INPUT_UNIT_FRAMES)

        Metrics.recordCounter(MetricMethod.SENTIMENT_INFERENCE_RUNNER, MetricCounterName.NUMBER_OF_FRAMES_PROCESSED, adjustedNumFrames.toDouble())

        // Each frame covers 10 ms of audio
        val totalLengthProcessedMs = adjustedNumFrames.toDouble() * 10.0

        Metrics.recordTimer(MetricMethod.SENTIMENT_INFERENCE_RUNNER, MetricTimerName.TOTAL_LENGTH_OF_FRAMES_PROCESSED_MS, totalLengthProcessedMs)
        val event = Metrics.createEvent(MetricMethod.SENTIMENT_INFERENCE_RUNNER)
        event.startTimer(MetricTimerName.MODEL_EXECUTION_TIME_MS.metricName)
        var numFramesProcessed = 0
        // numFramesProcessed counts chunks, not frames.
        for (firstFrameIndex in 0 until adjustedNumFrames step MODEL_INPUT_UNIT_FRAMES) {
            // Position and limit pick out one chunk; e.g. with 50-frame chunks and 40 features per
            // frame, the chunk starting at frame 50 covers floats 2000 up to 4000.
            acousticInput.position((firstFrameIndex * FEATURE_VECTOR_LENGTH).toInt()).limit(
                ((firstFrameIndex + MODEL_INPUT_UNIT_FRAMES) * FEATURE_VECTOR_LENGTH).toInt()
            )

            inputFeatures.clear()
            // put copies only the floats between acousticInput's position and limit, and rewind
            // lets the interpreter read from the start.
            inputFeatures.asFloatBuffer().put(acousticInput)
            inputFeatures.rewind()

            // Inputs are passed by position: the features first, then the previous acoustic state.
            val inputs = arrayOf(inputFeatures, acousticStatePrev)

            activationFeatures.rewind()
            valenceFeatures.rewind()
            tonesFeatures.rewind()
            // Outputs are keyed by the interpreter's index for each named output.
            val outputs = mapOf(
                Pair(tfliteInterpreter.getOutputIndex(ACTIVATION_NAME), activationFeatures),
                Pair(tfliteInterpreter.getOutputIndex(VALENCE_NAME), valenceFeatures),
                Pair(tfliteInterpreter.getOutputIndex(ACOUSTIC_STATE_OUTPUT_NAME), acousticStateCur),
                Pair(tfliteInterpreter.getOutputIndex(TONES_NAME), tonesFeatures)
            )

            try {
                // On failure a failure metric is recorded, the error is logged and the exception
                // is rethrown, so the success metric and timers below are not recorded.
                tfliteInterpreter.runForMultipleInputsOutputs(inputs, outputs)
            } catch (e: Exception) {
                Metrics.recordFailure(MetricMethod.TFLITE_MODEL, MetricFailureName.EMOTION_PREDICTION)
                Logger.e(TAG, "Error while running sentiment inference: $e")
                throw e
            }

            // The new state is copied into acousticStatePrev so the next chunk, or the next
            // submit, continues from it, and both buffers are rewound so the next run reads and
            // writes from position zero.
            acousticStatePrev.clear()
            acousticStateCur.rewind()
            acousticStatePrev.put(acousticStateCur)
            acousticStateCur.rewind()
            acousticStatePrev.rewind()
            numFramesProcessed++
        }
        Metrics.recordSuccess(MetricMethod.TFLITE_MODEL, MetricFailureName.EMOTION_PREDICTION)
        event.stopTimer(MetricTimerName.MODEL_EXECUTION_TIME_MS.metricName)
        if (numFramesProcessed > 0) {
            val dataPoints = event.asDataPoints
            if (dataPoints.size > 0) {
                // The first data point is taken as the total execution time, and dividing it by
                // the chunk count gives the average per chunk.
                val modelExecutionTimeDp = dataPoints[0]
                val avgModelExecutionTime = modelExecutionTimeDp.value!!
                Metrics.recordTimer(MetricMethod.SENTIMENT_INFERENCE_RUNNER, MetricTimerName.AVG_MODEL_EXECUTION_TIME_MS, avgModelExecutionTime.toDouble() / numFramesProcessed)
            }
        }
        Metrics.recordEvent(event)

        // Each caller buffer is cleared, filled from its model output buffer and rewound so the
        // caller reads from the start.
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

    @InvokedFromRust
    fun resetAcousticState() {
        // Both buffers are reset, since acousticStatePrev feeds the next submit and
        // acousticStateCur is copied into it after each run.
        acousticStatePrev.zeroize()
        acousticStateCur.zeroize()
    }

    fun release() {
        // The interpreter cannot run after it is closed, so submit must not follow release.
        tfliteInterpreter.close()
    }

    companion object {
        private const val TAG = "SentimentInference"

        /**
         * This init block comes before the property initializers, and Kotlin runs them in order,
         * so the native library is loaded before any external lookup below runs.
         */
        init {
            System.loadLibrary("sentiment")
        }

        /**
         * All these values are read once from native code when the companion is first initialized,
         * and they fix the buffer sizes used by every instance.
         */
        private val FEATURE_VECTOR_LENGTH = WorkflowParameters.getFeatureVectorLength()
        private val MODEL_INPUT_UNIT_FRAMES = getModelInputUnitFrames()
        private val MODEL_INPUT_BATCH_SIZE = getModelInputBatchSize()
        private val INPUT_NAME = getInputName("acoustic_input")
        private val ACTIVATION_NAME = getOutputName("activation")
        private val VALENCE_NAME = getOutputName("valence")
        private val TONES_NAME = getOutputName("tones")
        private val ACOUSTIC_STATE_INPUT_NAME = getStateInputName("acoustic_state")
        private val ACOUSTIC_STATE_OUTPUT_NAME = getStateOutputName("acoustic_state")
        private val ACOUSTIC_STATE_SHAPE = getStateShape("acoustic_state")
        private val ACTIVATION_SIZE = getModelOutputSize("activation")
        private val VALENCE_SIZE = getModelOutputSize("valence")
        private val TONES_SIZE = getModelOutputSize("tones")
        /**
         * Public arrays read from native code, exposed for use outside this class.
         */
        val EMOTION_MEANS: FloatArray = getEmotionMeans()
        val EMOTION_VARIANCES: FloatArray = getEmotionVariances()


        private external fun getOutputName(name: String?): String

        private external fun getInputName(name: String?): String

        private external fun getStateInputName(name: String?): String

        private external fun getStateOutputName(name: String?): String

        private external fun getStateShape(name: String?): LongArray

        private external fun getModelOutputSize(name: String?): Long

        private external fun getEmotionMeans(): FloatArray

        private external fun getEmotionVariances(): FloatArray

        private external fun getModelInputUnitFrames(): Long

        private external fun getModelInputBatchSize(): Long
    }

    init {
        // The model asset is read into memory and made direct with asDirect, since the Interpreter
        // constructor that takes a ByteBuffer needs a direct or memory-mapped buffer.
        val model: ByteBuffer = context.assets
            .open("emotion_asraco.tflite")
            .use { stream ->
                val data = stream.readBytes()
                java.nio.ByteBuffer.wrap(data).asDirect()
            }
        tfliteInterpreter = Interpreter(model)
        // 4 bytes per float times the two state dimensions; e.g. a shape of [1, 256] gives 1024
        // bytes, in native byte order like the other model buffers.
        acousticStatePrev = ByteBuffer.allocateDirect(4 * ACOUSTIC_STATE_SHAPE[0].toInt() * ACOUSTIC_STATE_SHAPE[1].toInt())
            .order(ByteOrder.nativeOrder())
        acousticStateCur = ByteBuffer.allocateDirect(4 * ACOUSTIC_STATE_SHAPE[0].toInt() * ACOUSTIC_STATE_SHAPE[1].toInt())
            .order(ByteOrder.nativeOrder())
        // Sized for one chunk: feature length × unit frames × batch size × 4 bytes per float.
        inputFeatures = ByteBuffer.allocateDirect((FEATURE_VECTOR_LENGTH * MODEL_INPUT_UNIT_FRAMES * MODEL_INPUT_BATCH_SIZE * 4).toInt())
            .order(ByteOrder.nativeOrder())
        activationFeatures = ByteBuffer.allocateDirect(ACTIVATION_SIZE.toInt()).order(ByteOrder.nativeOrder())
        valenceFeatures = ByteBuffer.allocateDirect(VALENCE_SIZE.toInt()).order(ByteOrder.nativeOrder())
        tonesFeatures = ByteBuffer.allocateDirect(TONES_SIZE.toInt()).order(ByteOrder.nativeOrder())
    }
}
