/*
 * Loads a TensorFlow Lite model from the app's assets and uses it to compare two speaker
 * embeddings, returning a score and whether that score reaches the configured threshold. submit
 * delegates to score, which copies each input into its own direct buffer in native byte order. It
 * then runs the interpreter with both buffers as inputs and reads the second float of the
 * "sid_score" output. Counters record match and failure outcomes on every call. The interpreter
 * stays open until release or close is called.
 */
package com.amazon.tonesdk.tfmodel

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.tonesdk.extension.asDirect
import com.amazon.tonesdk.logging.Logger
import com.amazon.tonesdk.model.ScopedMetrics
import com.amazon.tonesdk.model.SpeakerEmbeddingMatcherConfiguration
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter

@InvokedFromRust
class SpeakerEmbeddingMatcher(
    context: Context,
    speakerEmbeddingMatcherConfiguration: SpeakerEmbeddingMatcherConfiguration
) : Closeable {

    companion object {
        init {
            // Runs once, when the class is first initialized and before any instance exists.
            System.loadLibrary("tonesdkandroid")
        }
    }

    val tfliteInterpreter: Interpreter
    val embeddingMatchThreshold: Float

    init {
        // The whole model is read into a byte array, and the asset stream is closed by use before
        // the interpreter is built from it.
        val buffer = context.assets.open(speakerEmbeddingMatcherConfiguration.modelLocation)
            .use { it.readBytes() }
        tfliteInterpreter = Interpreter(ByteBuffer.wrap(buffer).asDirect())
        embeddingMatchThreshold = speakerEmbeddingMatcherConfiguration.confidenceThreshold
    }

    @InvokedFromRust
    fun submit(
        leftInput: FloatBuffer,
        rightInput: FloatBuffer
    ): SpeakerEmbeddingMatcherResult {
        val metrics = ScopedMetrics("SpeakerEmbeddingMatcher", "submit")
        val score = score(leftInput, rightInput)
        // A score equal to the threshold counts as a match, e.g. threshold 0.7 and score 0.7 gives
        // true.
        val isMatch = score >= embeddingMatchThreshold
        if (isMatch) {
            // Every call records the counter, with 1.0 for a match and 0.0 otherwise.
            metrics.recordCounter("speaker_embedding_match_count", 1.0)
        } else {
            metrics.recordCounter("speaker_embedding_match_count", 0.0)
        }
        return SpeakerEmbeddingMatcherResult(
            isMatch = isMatch,
            speakerIdScore = score,
            embeddingMatchThreshold = embeddingMatchThreshold
        )
    }

    @InvokedFromRust
    fun score(
        leftInput: FloatBuffer,
        rightInput: FloatBuffer
    ): Float {
        val metrics = ScopedMetrics("SpeakerEmbeddingMatcher", "score")
        // 2048 = 512 floats * 4 bytes / float
        val leftByteBuffer = ByteBuffer.allocateDirect(2048)
            .order(ByteOrder.nativeOrder())
        val rightByteBuffer = ByteBuffer.allocateDirect(2048)
            .order(ByteOrder.nativeOrder())
        // Reset the buffers and then put their contents.
        leftByteBuffer.clear()
        // put copies the floats from leftInput's current position and advances that position; more
        // than 512 remaining floats throws BufferOverflowException.
        leftByteBuffer.asFloatBuffer().put(leftInput)
        leftByteBuffer.rewind()
        rightByteBuffer.clear()
        rightByteBuffer.asFloatBuffer().put(rightInput)
        rightByteBuffer.rewind()
        // Array order fixes the input indices: left is input 0 and right is input 1.
        val input = arrayOf(leftByteBuffer, rightByteBuffer)

        // 8 bytes = 2 floats; the score is read from the second one
        val scoreBuffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder())
        // Only the "sid_score" output is mapped, looked up by name to find its index.
        val output = mapOf(
            tfliteInterpreter.getOutputIndex("sid_score") to scoreBuffer
        )

        try {
            metrics.recordTimer("speaker_embedding_matcher_submit_koltin_time") {
                tfliteInterpreter.runForMultipleInputsOutputs(input, output)
            }
            metrics.recordCounter("speaker_embedding_matcher_submit_kotlin_failure", 0.0)
        } catch (e: Exception) {
            metrics.recordCounter("speaker_embedding_matcher_submit_kotlin_failure", 1.0)
            Logger.error("SpeakerEmbeddingMatcher: Error while running SID Embedding Matcher: $e")
            // Rethrown after logging, so the caller still sees the failure and no score is
            // returned.
            throw e
        }
        scoreBuffer.rewind()
        // The limit keeps the float view at exactly two floats, and get(1) reads bytes 4 to 7.
        scoreBuffer.limit(8)
        val scoreFloatBuffer = scoreBuffer.asFloatBuffer()
        return scoreFloatBuffer.get(1)
    }

    /**
     * Closes the interpreter, after which submit and score can no longer run; close delegates here
     * so the class works with use.
     */
    fun release() {
        tfliteInterpreter.close()
    }

    override fun close() {
        release()
    }
}
