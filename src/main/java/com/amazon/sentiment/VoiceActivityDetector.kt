/*
 * Runs a TensorFlow voice activity model, loaded from an asset, over feature frames supplied by
 * native code, and carries the model's streaming state from one call to the next. submit feeds the
 * features and the stored state, writes the model output to the caller's buffer and replaces the
 * stored state with the returned one. reset clears that state between streams, and release frees
 * the session and graph. Tensor names, the state shape and the speaker ID statistics all come from
 * the native library.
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

class VoiceActivityDetector(context: Context) {
    private val graph = Graph()
    private val session: Session
    private val state: FloatBuffer

    init {
        context.assets.open(MODEL_FILE_NAME).use { graph.importGraphDef(it.readBytes()) }
        session = Session(graph)
        // A direct buffer with one float per state element, four bytes each: a shape of [1, 64]
        // gives 64 floats in 256 bytes. It starts zero-filled.
        state = ByteBuffer.allocateDirect(
            (STREAMING_STATE_SHAPE.reduce(Long::times) * Float.SIZE_BITS / Byte.SIZE_BITS).toInt()
        ).asFloatBuffer()
    }

    @Suppress("unused")
    @InvokedFromRust
    fun submit(features: FloatBuffer, output: FloatBuffer, len: Long) {
        // Features are shaped [1, len, FEATURE_VECTOR_LENGTH], so with a vector length of 40, len
        // frames need 40 × len floats in the buffer.
        Tensor.create(longArrayOf(1, len, FEATURE_VECTOR_LENGTH), features)
            .use { acoustic ->
                Tensor.create(STREAMING_STATE_SHAPE, state).use { streamingState ->
                    try {
                        // The fetch order sets the result indices: 0 is the model output and 1 is
                        // the next state.
                        val result = session.runner()
                            .feed(
                                ACOUSTIC_INPUT_NAME,
                                acoustic
                            )
                            .feed(
                                STATE_INPUT_NAME,
                                streamingState
                            )
                            .fetch(OUTPUT_NAME)
                            .fetch(STATE_OUTPUT_NAME)
                            .run()

                        result.use {
                            it[0].writeTo(output)

                            // clear moves the position back to zero so the new state overwrites
                            // the old one, and rewind afterwards lets the next submit read it from
                            // the start.
                            state.clear()
                            it[1].writeTo(state)
                            state.rewind()
                        }

                        Metrics.recordSuccess(MetricMethod.TFLITE_MODEL, MetricFailureName.VOICE_ACTIVITY_FILTER)
                    } catch (e: Exception) {
                        Metrics.recordFailure(MetricMethod.TFLITE_MODEL, MetricFailureName.VOICE_ACTIVITY_FILTER)
                        Logger.e(TAG, "Error while running Voice Activity Detector: $e")
                        // The failure is rethrown to the native caller after the metric is
                        // recorded.
                        throw e
                    }
                }
            }
    }

    @Suppress("unused")
    @InvokedFromRust
    fun reset() {
        state.zeroize()
    }

    fun release() {
        session.close()
        graph.close()
    }

    companion object {
        private const val TAG = "VoiceActivityDetector"
        private const val MODEL_FILE_NAME = "vad.pb"

        // The native library must be loaded before the values below are read from it.
        init {
            System.loadLibrary("tensorflow_inference")
        }

        private val FEATURE_VECTOR_LENGTH = WorkflowParameters.getFeatureVectorLength()
        private val ACOUSTIC_INPUT_NAME = getAcousticInputName()
        private val OUTPUT_NAME = getOutputName()

        private val STATE_INPUT_NAME = getStateInputName()
        private val STATE_OUTPUT_NAME = getStateOutputName()

        private val STREAMING_STATE_SHAPE = getStreamingStateShape()

        val SID_VAD_MEANS: FloatArray = getSpeakerIdVadMeans()
        val SID_VAD_VARIANCES: FloatArray = getSpeakerIdVadVariances()
        val VOICE_ACTIVITY_FILTER_THRESHOLD = getVoiceActivityFilterThreshold()

        private external fun getAcousticInputName(): String
        private external fun getOutputName(): String
        private external fun getStateInputName(): String
        private external fun getStateOutputName(): String
        private external fun getStreamingStateShape(): LongArray
        private external fun getSpeakerIdVadMeans(): FloatArray
        private external fun getSpeakerIdVadVariances(): FloatArray
        private external fun getVoiceActivityFilterThreshold(): Float
    }
}
