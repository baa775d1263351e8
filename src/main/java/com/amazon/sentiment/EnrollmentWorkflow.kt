/*
 * Wraps a native enrollment workflow from the "sentiment" library. create builds the detectors,
 * the embedding generator and the metrics setup, stores them with the caller's settings in a
 * WorkflowParameters object, and passes that object's pointer to WorkflowHandle. The handle builds
 * the native workflow when it is constructed. Each audio submission is wrapped in an AudioCapsule
 * and sent to the native submit call, and the native results are turned into PromptEmbedding
 * lists. doFlush collects whatever the native side still holds, and doRelease frees the
 * Kotlin-side helpers before the native handle.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.WorkflowConfiguration.AudioConfiguration
import com.amazon.sentiment.WorkflowConfiguration.JournalConfiguration
import com.amazon.sentiment.WorkflowConfiguration.VoiceSegmentationConfiguration
import com.amazon.sentiment.enrollment.EnrollmentPromptSession
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import java.nio.ByteBuffer
import java.util.Date

object EnrollmentWorkflow {
    /**
     * Runs once, the first time the object is used, so the external functions below are linked
     * before create or any handle can call them. A link failure is only logged, not rethrown.
     */
    init {
        try {
            System.loadLibrary("sentiment")
        } catch (ex: UnsatisfiedLinkError) {
            Logger.e("EnrollmentWorkflow", "Failed to link libraries.")
        }
    }

    fun create(
        context: Context,
        metricMethod: MetricMethod,
        logMetrics: Boolean,
        propagateMetrics: Boolean,
        writeMetrics: Boolean,
        metricsPath: String,
        audioPath: String,
        audioConfig: AudioConfiguration,
        voiceSegmentationConfig: VoiceSegmentationConfiguration,
        journalConfig: JournalConfiguration,
        pryonLiteConfig: ByteBuffer,
        audioCaptureType: CaptureType,
        currentIsStoreBuild: Boolean,
        fillIntermediateResults: Boolean
    ): WorkflowHandle {
        // Logs the four segmentation sizes, which are all sample counts, so the thresholds behind
        // an enrollment run can be traced.
        Logger.d("EnrollmentWorkflow", "EnrollmentWorkflow set to use " +
                              "VoiceSegmentationConfiguration with " +
                              "minimumSamplesOfVoice=${voiceSegmentationConfig.minimumSamplesOfVoice} " +
                              "minimumSamplesOfSilence=${voiceSegmentationConfig.minimumSamplesOfSilence} " +
                              "voiceWindowSizeSamples=${voiceSegmentationConfig.voiceWindowSizeSamples} " +
                              "silenceWindowSizeSamples=${voiceSegmentationConfig.silenceWindowSizeSamples}")

        // These three objects are kept both in the parameters and in the returned handle, because
        // doRelease must release each of them itself.
        val speakerEmbeddingGenerator = SpeakerEmbeddingGenerator(context)
        val firstStageVoiceActivityDetector = FirstStageVad(context)
        val speakerIdVad = VoiceActivityDetector(context)
        val metricsConfiguration = MetricsConfiguration(logMetrics,
                                                        propagateMetrics,
                                                        writeMetrics,
                                                        metricsPath,
                                                        WorkflowMetrics(context, metricMethod))
        // The this. qualifiers are needed because the local vals firstStageVoiceActivityDetector
        // and metricsConfiguration have the same names as the properties being set.
        val workflowParameters = WorkflowParameters().apply {
            outputFilePath = audioPath
            audioConfiguration = audioConfig
            this.firstStageVoiceActivityDetector = firstStageVoiceActivityDetector
            segmentationConfiguration = voiceSegmentationConfig
            journalConfiguration = journalConfig
            pryonLiteConfigBlob = pryonLiteConfig
            embeddingGenerator = speakerEmbeddingGenerator
            voiceActivityDetector = speakerIdVad
            this.metricsConfiguration = metricsConfiguration
            enableIntermediateResults = fillIntermediateResults
            captureType = audioCaptureType
            isStoreBuild = currentIsStoreBuild
        }

        // The handle passes the parameters across as a pointer; the native workflow is built from
        // it when the handle is constructed.
        return WorkflowHandle(workflowParameters.handle,
                              firstStageVoiceActivityDetector,
                              speakerEmbeddingGenerator,
                              speakerIdVad,
                              journalConfig)
    }

    class WorkflowHandle(workflowParametersPointer: Long,
                         private val firstStageVoiceActivityDetector: FirstStageVad,
                         private val speakerEmbeddingGenerator: SpeakerEmbeddingGenerator,
                         private val speakerIdVad: VoiceActivityDetector,
                         journalConfig: JournalConfiguration
    ) : BaseWorkflowHandle(journalConfig) {
        /**
         * new_ runs during construction, so a native failure throws NativeException from the
         * constructor and no handle object is ever returned.
         */
        private val workflowCreationResult = new_(workflowParametersPointer)
        private val handle = when (workflowCreationResult) {
            is Result.Success -> workflowCreationResult.result
            is Result.Error ->
                throw NativeException(workflowCreationResult.errorMessage)
        }

        /**
         * Raw PCM samples and Opus bytes both keep the caller's start and end times in the
         * capsule.
         */
        override fun doSubmitRawAudio(audio: ShortArray, startTime: Date, endTime: Date):
                EnrollmentWorkflowSubmitResult {
            return submitAudioCapsule(AudioCapsule.createForRawAudio(startTime, endTime, audio))
        }

        override fun doSubmitOpusAudio(audio: ByteArray, startTime: Date, endTime: Date):
            EnrollmentWorkflowSubmitResult {
            return submitAudioCapsule(AudioCapsule.createForOpusAudio(startTime, endTime, audio))
        }

        /**
         * Only the path reaches the capsule. startTime and endTime are not passed into
         * createForWavFile.
         */
        override fun doSubmitWavAudio(wavFilePath: String, startTime: Date, endTime: Date):
            EnrollmentWorkflowSubmitResult {
            return submitAudioCapsule(AudioCapsule.createForWavFile(wavFilePath))
        }

        /**
         * The native flush returns every remaining prompt as a pair of an embedding vector and a
         * flag, and each pair is copied into a PromptEmbedding.
         */
        override fun doFlush(): EnrollmentWorkflowFlushResult {
            val flushResult = flush(handle)
            return when (flushResult) {
                is Result.Success -> {
                    // Each PromptEmbedding is stamped with the wall-clock time of this conversion,
                    // not with the audio's time. An empty native array gives a flush result with
                    // an empty list.
                    EnrollmentWorkflowFlushResult(ArrayList<EnrollmentPromptSession.PromptEmbedding>()
                            .apply {
                        for (prompt in flushResult.result) {
                            add(EnrollmentPromptSession.PromptEmbedding(
                                prompt.first,
                                System.currentTimeMillis(),
                                prompt.second))
                        }
                    })
                }
                is Result.Error -> throw NativeException(flushResult.errorMessage)
            }
        }

        /**
         * The three Kotlin-side helpers are released first and the native workflow last. After
         * this call the handle value must not reach submit or flush.
         */
        override fun doRelease() {
            firstStageVoiceActivityDetector.release()
            speakerIdVad.release()
            speakerEmbeddingGenerator.release()
            release(handle)
        }

        private fun submitAudioCapsule(audioCapsule: AudioCapsule):
                EnrollmentWorkflowSubmitResult {
            // The native result pairs a Boolean with the array of prompts completed by this
            // capsule.
            val submitResult = submit(handle, audioCapsule.handle)
            return when (submitResult) {
                is Result.Success -> {
                    val enrollmentPrompts = ArrayList<EnrollmentPromptSession.PromptEmbedding>()

                    for (prompt in submitResult.result.second) {
                        enrollmentPrompts.add(EnrollmentPromptSession.PromptEmbedding(
                            prompt.first,
                            System.currentTimeMillis(),
                            prompt.second))
                    }

                    // The second argument is true only when at least one prompt came back. For
                    // example, a native result of (true, []) becomes (true, false, empty list),
                    // and (false, [p]) becomes (false, true, [p]).
                    EnrollmentWorkflowSubmitResult(
                        submitResult.result.first,
                        enrollmentPrompts.isNotEmpty(),
                        enrollmentPrompts)
                }
                is Result.Error ->
                    throw NativeException(submitResult.errorMessage)
            }
        }
    }

    // Submits audio to the workflow.
    private external fun submit(handle: Long, audio_capsule_handle: Long):
            Result<Pair<Boolean, Array<Pair<FloatArray, Boolean>>>>

    // Flushes any remaining audio from the workflow.
    private external fun flush(handle: Long): Result<Array<Pair<FloatArray, Boolean>>>
    private external fun release(handle: Long)
    private external fun new_(workflowParameters: Long): Result<Long>
}
