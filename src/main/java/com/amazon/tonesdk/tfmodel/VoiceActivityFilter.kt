/*
 * Runs a TensorFlow graph from the app's assets as a streaming voice activity detector over
 * feature frames. Each submit normalizes the features and feeds them together with the state
 * buffer left by the previous call. It writes "vad_score" into the caller's output and overwrites
 * the state with the returned "h_c", so calls must follow stream order. reset calls zeroize on
 * that state, and release closes the session and then the graph.
 */
package com.amazon.tonesdk.tfmodel

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.closeAll
import com.amazon.tonesdk.extension.normalize
import com.amazon.sentiment.common.zeroize
import com.amazon.tonesdk.jni.WorkflowParameters
import com.amazon.tonesdk.logging.Logger
import com.amazon.tonesdk.model.NormalizationConfiguration
import com.amazon.tonesdk.model.ScopedMetrics
import com.amazon.tonesdk.model.SpeakerEmbeddingCreatorVADConfiguration
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import org.tensorflow.Graph
import org.tensorflow.Session
import org.tensorflow.Tensor

class VoiceActivityFilter(
    context: Context,
    speakerEmbeddingCreatorVADConfiguration: SpeakerEmbeddingCreatorVADConfiguration
) {

    companion object {
        init {
            System.loadLibrary("tensorflow_inference")
        }

        /**
         * Companion initializers run in textual order, so this runs after the library load above.
         */
        private val FEATURE_VECTOR_LENGTH: Long = WorkflowParameters.getFeatureVectorLength()
        // Shape of the streaming state tensor fed to the VAD model as "init_h_c"
        private val STREAMING_STATE_SHAPE: LongArray = longArrayOf(1, 2, 1, 64)
    }

    private val graph: Graph
    val session: Session
    val state: FloatBuffer
    private val normalizationConfig: NormalizationConfiguration

    init {
        graph = Graph()
        // Throws NullPointerException if the configuration has no model location.
        context.assets.open(speakerEmbeddingCreatorVADConfiguration.modelLocation!!).use { graph.importGraphDef(it.readBytes()) }
        session = Session(graph)
        // For shape 1x2x1x64 this gives 128 floats, i.e. 512 bytes.
        val size = STREAMING_STATE_SHAPE.reduce { acc, i -> acc * i }
        // A new direct buffer starts out all zero, so the first submit feeds a zero state.
        state = ByteBuffer.allocateDirect((size * 4).toInt()).asFloatBuffer()
        // Throws NullPointerException if the configuration has no normalization settings.
        normalizationConfig = speakerEmbeddingCreatorVADConfiguration.normalizationConfig!!
    }

    @InvokedFromRust
    fun submit(features: FloatBuffer, output: FloatBuffer, len: Long) {
        val metrics = ScopedMetrics("VoiceActivityFilter", "submit")
        // The tensor shape is [1, len, FEATURE_VECTOR_LENGTH], so the normalized features must
        // hold exactly len times that length in floats.
        Tensor.create(
            longArrayOf(1, len, FEATURE_VECTOR_LENGTH),
            features.normalize(normalizationConfig)
        ).use { featureTensor ->
            Tensor.create(STREAMING_STATE_SHAPE, state).use { stateTensor ->
                try {
                    metrics.recordTimer("voice_activity_filter_submit_kotlin_time") {
                        // Results come back in fetch order: index 0 is "vad_score" and index 1 is
                        // "h_c".
                        val result = session.runner()
                            .feed("in_0", featureTensor)
                            .feed("init_h_c", stateTensor)
                            .fetch("vad_score")
                            .fetch("h_c")
                            .run()
                        try {
                            result[0].writeTo(output)
                            // clear resets position and limit so the new state is written from the
                            // start, and rewind lets the next Tensor.create read it from the
                            // start.
                            state.clear()
                            result[1].writeTo(state)
                            state.rewind()
                        } finally {
                            // Closes the native result tensors even if a write throws.
                            result.closeAll()
                        }
                    }
                    metrics.recordCounter("voice_activity_filter_submit_kotlin_failure", 0.0)
                } catch (e: Exception) {
                    Logger.error("VoiceActivityFilter: Error while running Voice Activity Detector: $e")
                    metrics.recordCounter("voice_activity_filter_submit_kotlin_failure", 1.0)
                    // Rethrown after logging, so the caller sees the failure.
                    throw e
                }
            }

        }
    }

    @InvokedFromRust
    fun reset() {
        // Calls zeroize on the state buffer that the next submit feeds as "init_h_c".
        state.zeroize()
    }

    fun release() {
        // The session is closed before the graph it was built on.
        session.close()
        graph.close()
    }
}
