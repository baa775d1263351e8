package com.amazon.tonesdk.orchestration

import android.content.Context
import com.amazon.tonesdk.jni.AudioCapsule
import com.amazon.tonesdk.jni.MetricsConfiguration
import com.amazon.tonesdk.jni.Result
import com.amazon.tonesdk.jni.WorkflowConfiguration.RustAudioConfiguration
import com.amazon.tonesdk.jni.WorkflowConfiguration.VoiceSegmentationConfiguration
import com.amazon.tonesdk.jni.WorkflowMetrics
import com.amazon.tonesdk.jni.WorkflowParameters
import com.amazon.tonesdk.logging.Logger
import com.amazon.tonesdk.model.ArtifactPersistenceConfiguration
import com.amazon.tonesdk.model.AudioConfiguration
import com.amazon.tonesdk.model.MLModelConfiguration
import com.amazon.sentiment.NativeException
import com.amazon.tonesdk.tfmodel.SpeakerEmbeddingGenerator
import com.amazon.tonesdk.tfmodel.VoiceActivityFilter
import com.amazon.tonesdk.tfmodel.VoiceSegmentationVad
import java.io.File
import kotlin.Pair

/**
 * EnrollmentWorkflow is a class that handles the enrollment workflow.
 *
 * EnrollmentWorkflow is a singleton that provides a method to create a WorkflowHandle,
 * which processes audio, flushes audio, and releases resources.
 *
 */
object EnrollmentWorkflow {

        init {
                try {
                        // Runs on first access to the object, before any external function can be
                        // bound; the error is rethrown so callers still see the link failure.
                        System.loadLibrary("tonesdkandroid")
                } catch (e: UnsatisfiedLinkError) {
                        Logger.error("EnrollmentWorkflow: Failed to link libraries.")
                        throw e
                }
        }

        /**
         * Takes the pointer from WorkflowParameters and returns a native workflow handle used by
         * submit, flush and release.
         */
        private external fun new_(
                workflowParameters: Long
        ): Result<Long>

        private external fun submit(
                handle: Long,
                audio_capsule_handle: Long
        ): Result<Pair<Boolean, Array<FloatArray>>>

        private external fun flush(
                handle: Long
        ): Result<Array<FloatArray>>

        private external fun release(
                handle: Long
        )

        /** Creates a new enrollment workflow handle.
         *
         *  @param context The application context.
         *  @param metricClassName The name of the class to use for metrics.
         *  @param metricMethod The name of the method to use for metrics.
         *  @param logMetrics Whether to log metrics.
         *  @param propagateMetrics Whether to propagate metrics.
         *  @param writeMetrics Whether to write metrics.
         *  @param metricsPath The path to write metrics.
         *  @param audioPath The path to write audio to.
         *  @param audioConfig The audio configuration.
         *  @param voiceSegmentationConfig The voice segmentation configuration.
         *  @param artifactConfig The artifact persistence configuration.
         *  @param mlModelConfiguration The ML model configuration.
         *
         *  @return The workflow handle.
         *
         *  @throws NativeException If the native workflow cannot be created.
         */
        fun create(
                context: Context,
                metricClassName: String,
                metricMethod: String = "workflow",
                logMetrics: Boolean = false,
                propagateMetrics: Boolean = false,
                writeMetrics: Boolean = false,
                metricsPath: String = File(context.filesDir, "metrics.csv").toString(),
                audioPath: String,
                audioConfig: AudioConfiguration,
                voiceSegmentationConfig: VoiceSegmentationConfiguration,
                artifactConfig: ArtifactPersistenceConfiguration,
                mlModelConfiguration: MLModelConfiguration
        ): WorkflowHandle {
                // Logged before any model is loaded, so the segmentation settings appear even if a
                // later step throws.
                Logger.debug(
                        "EnrollmentWorkflow set to use VoiceSegmentationConfiguration with " +
                                "minimumSamplesOfVoice=${voiceSegmentationConfig.minimumSamplesOfVoice} " +
                                "minimumSamplesOfSilence=${voiceSegmentationConfig.minimumSamplesOfSilence} " +
                                "voiceWindowSizeSamples=${voiceSegmentationConfig.voiceWindowSizeSamples} " +
                                "silenceWindowSizeSamples=${voiceSegmentationConfig.silenceWindowSizeSamples}"
                )
                // The bit depth is fixed at 16 here regardless of the AudioConfiguration passed
                // in; only channel count and sample rate come from the caller.
                val rustAudioConfig = RustAudioConfiguration(
                        audioConfig.format!!.channelCount,
                        audioConfig.format!!.sampleRate,
                        16
                )
                // metricsPath defaults to metrics.csv under the app files directory and is
                // evaluated per call from the given context.
                val metricsConfig = MetricsConfiguration(
                        logMetrics,
                        propagateMetrics,
                        writeMetrics,
                        metricsPath,
                        WorkflowMetrics(context, metricClassName, metricMethod)
                )
                // These three model instances are handed both to the native parameters and to the
                // handle, which releases them in doRelease.
                val voiceSegmentationVad = VoiceSegmentationVad(context, mlModelConfiguration.utteranceSegmentationVADConfiguration!!)
                val voiceActivityFilter = VoiceActivityFilter(context, mlModelConfiguration.speakerEmbeddingCreatorVADConfiguration!!)
                val speakerEmbeddingGenerator = SpeakerEmbeddingGenerator(context, mlModelConfiguration.speakerEmbeddingCreatorConfiguration!!)

                // The fields are set on a fresh WorkflowParameters whose handle is then passed to
                // the native constructor, so all values must be assigned before WorkflowHandle is
                // built.
                val params = WorkflowParameters().apply {
                        outputFilePath = audioPath
                        rustAudioConfiguration = rustAudioConfig
                        this.voiceSegmentationConfiguration = voiceSegmentationConfig
                        journalConfiguration = artifactConfig.toJournalConfiguration()
                        this.voiceSegmentationVad = voiceSegmentationVad
                        embeddingGenerator = speakerEmbeddingGenerator
                        this.voiceActivityFilter = voiceActivityFilter
                        // Always enabled for enrollment, so submit can return embeddings before
                        // flush.
                        enableIntermediateResults = true
                        // Each VAD gets its own threshold from its own configuration; swapping
                        // them would apply the segmentation threshold to speaker-ID filtering.
                        this.voiceSegmentationVadThreshold = mlModelConfiguration.utteranceSegmentationVADConfiguration!!.confidenceThreshold
                        this.speakerIdVadThreshold = mlModelConfiguration.speakerEmbeddingCreatorVADConfiguration!!.confidenceThreshold
                        this.speakerIdConfiguration = mlModelConfiguration.speakerEmbeddingMatcherConfiguration!!.speakerIdConfiguration!!
                        this.optimalSegmentLength = mlModelConfiguration.speakerEmbeddingCreatorConfiguration!!.optimalSegmentLength
                        this.minSegmentLength = mlModelConfiguration.speakerEmbeddingCreatorConfiguration!!.minSegmentLength
                        this.enableAverageEmbeddings = mlModelConfiguration.speakerEmbeddingCreatorConfiguration!!.enableAverageEmbeddings
                        metricsConfiguration = metricsConfig
                }

                // Construction happens on the calling thread, which becomes the only thread
                // allowed to submit, flush or release this handle.
                return WorkflowHandle(
                        params.handle,
                        voiceSegmentationVad,
                        voiceActivityFilter,
                        speakerEmbeddingGenerator
                )
        }

        /**
         * WorkflowHandle is a class that represents a handle to the EnrollmentWorkflow instance.
         *
         * WorkflowHandle is a subclass of AudioProcessor and provides methods to process audio,
         * flush audio, and release resources.
         *
         * @param workflowParametersPointer The pointer to the workflow parameters.
         * @param voiceSegmentationVad The voice segmentation VAD instance.
         * @param voiceActivityFilter The voice activity filter instance.
         * @param speakerEmbeddingGenerator The speaker embedding generator instance.
         *
         */
        class WorkflowHandle(
                workflowParametersPointer: Long,
                private val voiceSegmentationVad: VoiceSegmentationVad,
                private val voiceActivityFilter: VoiceActivityFilter,
                private val speakerEmbeddingGenerator: SpeakerEmbeddingGenerator
        ) : AudioProcessor<SubmitResult, FlushResult>() {
                /**
                 * Runs during construction; if the native call fails, the constructor throws and
                 * no WorkflowHandle exists to release.
                 */
                private val workflowCreationResult = new_(
                        workflowParametersPointer
                )
                private val handle: Long = when (workflowCreationResult) {
                        is Result.Success -> {
                                workflowCreationResult.result
                        }

                        is Result.Error -> {
                                // The VAD, filter and embedding generator built in create() are
                                // not released on this path.
                                throw NativeException(workflowCreationResult.errorMessage)
                        }
                }

                /**
                 * Submits an audio capsule to the enrollment workflow for processing.
                 *
                 * @param audioCapsule The audio capsule to submit.
                 * @return The result of the submission operation.
                 *
                 * @throws NativeException If an error occurs during submission.
                 */
                override fun doSubmit(
                        audioCapsule: AudioCapsule
                ): SubmitResult {
                        // The native side declares Array<FloatArray> for the second element, while
                        // this casts to Array<SpeakerEmbeddingOutput>; the cast is unchecked, so a
                        // mismatch surfaces only when elements are read.
                        return when (val result = submit(
                                handle,
                                audioCapsule.handle
                        )) {
                                is Result.Success -> {
                                        @Suppress("UNCHECKED_CAST")
                                        val pair = result.result as Pair<Boolean, Array<SpeakerEmbeddingOutput>>
                                        SubmitResult(pair.first, pair.second)
                                }

                                is Result.Error -> {
                                        throw NativeException(result.errorMessage)
                                }
                        }
                }

                /**
                 * Flushes the enrollment workflow buffer.
                 *
                 * @return The result of the flush operation.
                 *
                 * @throws NativeException If an error occurs during flushing.
                 */
                override fun doFlush(): FlushResult {
                        return when (val result = flush(
                                handle
                        )) {
                                is Result.Success -> {
                                        // Same unchecked cast as in doSubmit; the native
                                        // declaration returns Array<FloatArray>.
                                        @Suppress("UNCHECKED_CAST")
                                        FlushResult(result.result as Array<SpeakerEmbeddingOutput>)
                                }

                                is Result.Error -> {
                                        throw NativeException(result.errorMessage)
                                }
                        }
                }

                /**
                 * Releases all resources associated with the enrollment workflow,
                 * including the handle, voice segmentation VAD, voice activity filter,
                 * and speaker embedding generator.
                 */
                override fun doRelease() {
                        // The three model wrappers are released before the native handle. No guard
                        // prevents a second call from releasing them again.
                        voiceSegmentationVad.release()
                        voiceActivityFilter.release()
                        speakerEmbeddingGenerator.release()
                        release(handle)
                }

        }
}
