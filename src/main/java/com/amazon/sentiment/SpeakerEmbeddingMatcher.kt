/*
 * Scores how alike two speaker embeddings are with a TFLite matcher model and turns the score into
 * a match decision. The model is read from assets at construction, and the operating threshold is
 * chosen once from the capture type. submit calls score, compares the result against that
 * threshold, records a metric and returns score, threshold and decision together, while score
 * alone returns the raw value. The companion loads the native library and then reads thresholds,
 * tensor names, the embedding length and two speaker-id configurations from native getters. close
 * and release both close the interpreter, so instances work with use.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.tonesdk.jni.WorkflowConfiguration.SpeakerIdConfiguration
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter

class SpeakerEmbeddingMatcher(context: Context, captureType: CaptureType) : Closeable {
    private val tfliteInterpreter: Interpreter

    init {
        val buffer = context.assets
            .open("speaker_id_embedding_matcher.tflite")
            .use {
                ByteBuffer.wrap(it.readBytes()).asDirect()
            }
        tfliteInterpreter = Interpreter(buffer)
    }

    /**
     * The when is exhaustive, so a new CaptureType needs a branch here, and the threshold stays
     * fixed for the instance's lifetime.
     */
    val embeddingMatchThreshold: Float = when (captureType) {
        CaptureType.APPLICATION -> EMBEDDING_MATCH_THRESHOLD_APPLICATION
        CaptureType.ACCESSORY -> EMBEDDING_MATCH_THRESHOLD_ACCESSORY
    }

    /**
     * A score equal to the threshold counts as a match: with threshold 0.7, a score of 0.7 gives
     * true and 0.69 gives false. A non-match is recorded through recordFailure under
     * SPEAKER_EMBEDDING_MATCH, so that metric counts mismatches, not errors. Model errors
     * propagate out of score before any metric here is recorded.
     */
    @InvokedFromRust
    fun submit(leftInput: FloatBuffer, rightInput: FloatBuffer): SpeakerEmbeddingMatcherResult {
        val score = score(leftInput, rightInput)
        val match = (score >= embeddingMatchThreshold)
        if (match) {
            Metrics.recordSuccess(MetricMethod.SPEAKER_ID, MetricFailureName.SPEAKER_EMBEDDING_MATCH)
        } else {
            Metrics.recordFailure(MetricMethod.SPEAKER_ID, MetricFailureName.SPEAKER_EMBEDDING_MATCH)
        }

        return SpeakerEmbeddingMatcherResult(
            match,
            score,
            embeddingMatchThreshold,
        )
    }

    /**
     * Each embedding is copied from its position to its limit into a fresh native-order buffer of
     * EMBEDDING_SIZE floats. Passing more floats than that makes put throw, and passing fewer
     * leaves the tail zero. Both inputs' positions end at their limits.
     */
    @InvokedFromRust
    fun score(leftInput: FloatBuffer, rightInput: FloatBuffer): Float {
        val inputLeftBuffer =
            ByteBuffer.allocateDirect(EMBEDDING_SIZE_BYTES.toInt()).order(ByteOrder.nativeOrder())
        val inputRightBuffer =
            ByteBuffer.allocateDirect(EMBEDDING_SIZE_BYTES.toInt()).order(ByteOrder.nativeOrder())
        inputLeftBuffer.clear()
        inputLeftBuffer.asFloatBuffer().put(leftInput)
        inputLeftBuffer.rewind()
        inputRightBuffer.clear()
        inputRightBuffer.asFloatBuffer().put(rightInput)
        inputRightBuffer.rewind()

        // The model takes inputs by position, with left at index 0 and right at index 1.
        val inputs = arrayOf(
            inputLeftBuffer,
            inputRightBuffer,
        )

        // Eight bytes hold two floats, and the score is the second one.
        val scoreBuffer =
            ByteBuffer.allocateDirect(MATCH_SCORE_BUFFER_SIZE).order(ByteOrder.nativeOrder())
        val outputs = mapOf(
            tfliteInterpreter.getOutputIndex(OUTPUT_NAME) to scoreBuffer,
        )
        try {
            tfliteInterpreter.runForMultipleInputsOutputs(inputs, outputs)
            Metrics.recordSuccess(MetricMethod.TFLITE_MODEL, MetricFailureName.SID_EMBEDDING_MATCHING)
        } catch (e: Exception) {
            Logger.e("SpeakerEmbeddingMatcher", "Error while running embedding matcher: $e")
            Metrics.recordFailure(MetricMethod.TFLITE_MODEL, MetricFailureName.SID_EMBEDDING_MATCHING)
            // Rethrows after logging so the caller, and submit, see the failure.
            throw e
        }

        scoreBuffer.rewind()
        scoreBuffer.limit(MATCH_SCORE_BUFFER_SIZE)
        val out = scoreBuffer.asFloatBuffer()
        // An absolute get reads float 1, meaning bytes 4 to 7, regardless of the buffer's
        // position.
        return out.get(1)
    }

    fun release() {
        tfliteInterpreter.close()
    }

    /**
     * Lets callers close the interpreter through Kotlin's use block.
     */
    override fun close() = release()

    companion object {
        init {
            // Runs before the property initializers below, which call external functions. A
            // repeated loadLibrary of the same name in one class loader is ignored, so loading it
            // in both classes does not conflict.
            System.loadLibrary("sentiment")
        }

        private val EMBEDDING_SIZE: Long = getSpeakerEmbeddingLength()
        val EMBEDDING_MATCH_THRESHOLD_ACCESSORY: Float = getSpeakerEmbeddingAccessoryMatchOperatingThreshold()
        val EMBEDDING_MATCH_THRESHOLD_APPLICATION: Float = getSpeakerEmbeddingApplicationMatchOperatingThreshold()
        // The two configurations differ only in the three speaker-id thresholds, whose keys end in
        // Application or Accessory. The eight emotion bounds use the same keys in both and so get
        // equal values.
        val applicationSpeakerIdConfiguration = SpeakerIdConfiguration(
            lowSidThresholdForHighEmotion = getSpeakerIdConfiguration("lowSidThresholdForHighEmotionApplication"),
            mediumSidThresholdForMediumEmotion = getSpeakerIdConfiguration("mediumSidThresholdForMediumEmotionApplication"),
            highSidThresholdForLowEmotion = getSpeakerIdConfiguration("highSidThresholdForLowEmotionApplication"),
            lowEmotionActivationLowerBound = getSpeakerIdConfiguration("lowEmotionActivationLowerBound"),
            lowEmotionActivationUpperBound = getSpeakerIdConfiguration("lowEmotionActivationUpperBound"),
            lowEmotionValenceLowerBound = getSpeakerIdConfiguration("lowEmotionValenceLowerBound"),
            lowEmotionValenceUpperBound = getSpeakerIdConfiguration("lowEmotionValenceUpperBound"),
            mediumEmotionActivationLowerBound = getSpeakerIdConfiguration("mediumEmotionActivationLowerBound"),
            mediumEmotionActivationUpperBound = getSpeakerIdConfiguration("mediumEmotionActivationUpperBound"),
            mediumEmotionValenceLowerBound = getSpeakerIdConfiguration("mediumEmotionValenceLowerBound"),
            mediumEmotionValenceUpperBound = getSpeakerIdConfiguration("mediumEmotionValenceUpperBound"),
        )

        val accessorySpeakerIdConfiguration = SpeakerIdConfiguration(
            lowSidThresholdForHighEmotion = getSpeakerIdConfiguration("lowSidThresholdForHighEmotionAccessory"),
            mediumSidThresholdForMediumEmotion = getSpeakerIdConfiguration("mediumSidThresholdForMediumEmotionAccessory"),
            highSidThresholdForLowEmotion = getSpeakerIdConfiguration("highSidThresholdForLowEmotionAccessory"),
            lowEmotionActivationLowerBound = getSpeakerIdConfiguration("lowEmotionActivationLowerBound"),
            lowEmotionActivationUpperBound = getSpeakerIdConfiguration("lowEmotionActivationUpperBound"),
            lowEmotionValenceLowerBound = getSpeakerIdConfiguration("lowEmotionValenceLowerBound"),
            lowEmotionValenceUpperBound = getSpeakerIdConfiguration("lowEmotionValenceUpperBound"),
            mediumEmotionActivationLowerBound = getSpeakerIdConfiguration("mediumEmotionActivationLowerBound"),
            mediumEmotionActivationUpperBound = getSpeakerIdConfiguration("mediumEmotionActivationUpperBound"),
            mediumEmotionValenceLowerBound = getSpeakerIdConfiguration("mediumEmotionValenceLowerBound"),
            mediumEmotionValenceUpperBound = getSpeakerIdConfiguration("mediumEmotionValenceUpperBound"),
        )

        private val LEFT_INPUT_NAME = getLeftInputName()
        private val RIGHT_INPUT_NAME = getRightInputName()
        private val OUTPUT_NAME = getOutputName()
        // Byte size of the matcher output read by score.
        private const val MATCH_SCORE_BUFFER_SIZE = 8
        private val EMBEDDING_SIZE_BYTES: Long = EMBEDDING_SIZE * Float.SIZE_BYTES.toLong()

        private external fun getSpeakerEmbeddingAccessoryMatchOperatingThreshold(): Float
        private external fun getSpeakerEmbeddingApplicationMatchOperatingThreshold(): Float
        private external fun getLeftInputName(): String
        private external fun getRightInputName(): String
        private external fun getOutputName(): String
        private external fun getSpeakerEmbeddingLength(): Long
        // Looks up one float parameter by name in native code, and is public, unlike the other
        // getters.
        external fun getSpeakerIdConfiguration(parameterName: String): Float
    }
}
