/*
 * Runs a TensorFlow graph, loaded from an app asset, as a streaming voice activity model whose
 * recurrent state carries over between calls. The constructor imports the graph, opens a session
 * and allocates six state buffers. Each submit normalizes the incoming features, feeds them
 * together with the six state buffers, writes the output probability into the caller's buffer and
 * overwrites the state buffers with the state the model returns, so successive calls continue one
 * stream. reset clears that state to begin a new stream, and release closes the session and graph.
 */
package com.amazon.tonesdk.tfmodel

import android.content.Context
import com.amazon.sentiment.common.InvokedFromRust
import com.amazon.sentiment.common.zeroize
import com.amazon.sentiment.closeAll
import com.amazon.tonesdk.extension.normalize
import com.amazon.tonesdk.jni.WorkflowParameters
import com.amazon.tonesdk.model.NormalizationConfiguration
import com.amazon.tonesdk.model.ScopedMetrics
import com.amazon.tonesdk.model.UtteranceSegmentationVADConfiguration
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import org.tensorflow.Graph
import org.tensorflow.Session
import org.tensorflow.Tensor

class VoiceSegmentationVad(
    context: Context,
    config: UtteranceSegmentationVADConfiguration
) {
    private val graph = Graph()
    val session: Session
    // Recurrent state carried from one submit call to the next
    var stateInputs: Array<FloatBuffer>
        private set
    private val normalizationConfig: NormalizationConfiguration

    init {
        // modelLocation must be non-null or this throws; the asset is read whole into the graph
        // and the stream is closed by use.
        val inputStream = context.assets.open(config.modelLocation!!)
        inputStream.use { stream ->
            graph.importGraphDef(stream.readBytes())
        }

        session = Session(graph)
        stateInputs = Array(STREAMING_STATE_SIZES) {
            // Element count of one state tensor: 1 * 128 = 128 floats, so each direct buffer is
            // 512 bytes.
            val size = STREAMING_STATE_SHAPE.reduce { acc, dim -> acc * dim }
            // New direct buffers start zero-filled, so the first submit begins from an all-zero
            // state.
            ByteBuffer.allocateDirect((size * Float.SIZE_BYTES).toInt()).asFloatBuffer()
        }

        normalizationConfig = config.normalizationConfig!!
    }

    @InvokedFromRust
    fun submit(features: FloatBuffer, output: FloatBuffer, len: Long) {
        ScopedMetrics("VoiceSegmentationVad", "submit").let { metrics ->
            val featureShape = longArrayOf(1, len, FEATURE_VECTOR_LENGTH)
            val feedTensor = Tensor.create(featureShape, features.normalize(normalizationConfig))
            // Tensors wrap the state left by the previous call, which is how the model sees
            // earlier audio.
            val stateIn = Array(STREAMING_STATE_SIZES) { i ->
                Tensor.create(STREAMING_STATE_SHAPE, stateInputs[i])
            }
            try {
                metrics.recordTimer("voice_segmentation_vad_submit_kotlin_time") {
                    // Feed and fetch names must match nodes in the imported graph; fetch order
                    // fixes the result indices: 0 is the output probability, and 1 to 6 are new
                    // states in the same order as the stateIn feeds.
                    val outputTensors = session.runner()
                        .feed("audio_features", feedTensor)
                        .feed("state_h_1_input", stateIn[0])
                        .feed("state_c_1_input", stateIn[1])
                        .feed("state_h_2_input", stateIn[2])
                        .feed("state_c_2_input", stateIn[3])
                        .feed("state_h_3_input", stateIn[4])
                        .feed("state_c_3_input", stateIn[5])
                        .fetch("output_prob/Identity")
                        .fetch("state_h_1/Identity")
                        .fetch("state_c_1/Identity")
                        .fetch("state_h_2/Identity")
                        .fetch("state_c_2/Identity")
                        .fetch("state_h_3/Identity")
                        .fetch("state_c_3/Identity")
                        .run()
                    try {
                        // clear sets position 0 and limit to capacity before the copy, and rewind
                        // afterwards lets the reader start at the first value.
                        output.clear()
                        outputTensors[0].writeTo(output)
                        output.rewind()

                        // Output i+1 goes back into state buffer i, so it is fed to the matching
                        // input on the next call.
                        stateInputs[0].clear()
                        outputTensors[1].writeTo(stateInputs[0])
                        stateInputs[0].rewind()
                        stateInputs[1].clear()
                        outputTensors[2].writeTo(stateInputs[1])
                        stateInputs[1].rewind()
                        stateInputs[2].clear()
                        outputTensors[3].writeTo(stateInputs[2])
                        stateInputs[2].rewind()
                        stateInputs[3].clear()
                        outputTensors[4].writeTo(stateInputs[3])
                        stateInputs[3].rewind()
                        stateInputs[4].clear()
                        outputTensors[5].writeTo(stateInputs[4])
                        stateInputs[4].rewind()
                        stateInputs[5].clear()
                        outputTensors[6].writeTo(stateInputs[5])
                        stateInputs[5].rewind()
                    } finally {
                        // Fetched tensors are closed even if a copy into a buffer throws.
                        outputTensors.closeAll()
                    }
                }
                // Failure counter records 0 on success; on an exception it records 1 and the
                // exception is rethrown to the caller.
                metrics.recordCounter("voice_segmentation_vad_submit_kotlin_failure", 0.0)
            } catch (e: Exception) {
                metrics.recordCounter("voice_segmentation_vad_submit_kotlin_failure", 1.0)
                throw e
            }
            feedTensor.close()
            stateIn.forEach { it.close() }
        }
    }

    @InvokedFromRust
    fun reset() {
        // Runs zeroize on all six state buffers so the next submit does not continue the previous
        // stream.
        stateInputs.forEach { it.zeroize() }
    }

    fun release() {
        // The session is closed before the graph it was built from.
        session.close()
        graph.close()
    }

    companion object {
        init {
            // Loads the native library once, when the companion is first initialized.
            System.loadLibrary("tensorflow_inference")
        }

        private val FEATURE_VECTOR_LENGTH = WorkflowParameters.getFeatureVectorLength()
        private val STREAMING_STATE_SHAPE = longArrayOf(1L, 128)
        private const val STREAMING_STATE_SIZES = 6
    }
}
