/*
 * Builds a native sentiment pipeline for streaming audio and returns a processor that drives it.
 * create builds the Kotlin-side detectors, matcher, inference runner and metrics writer, and
 * copies them into a WorkflowParameters object together with the audio, segmentation and journal
 * settings. It then passes that object's handle to one of two processor classes. Each processor
 * creates its native workflow from that handle when it is constructed and forwards every submitted
 * audio capsule to native code. It hands each returned segment to a callback, and on release frees
 * the components it was given before the native workflow itself.
 */
package com.amazon.sentiment

import android.content.Context
import androidx.annotation.Keep
import com.amazon.sentiment.WorkflowConfiguration.AudioConfiguration
import com.amazon.sentiment.WorkflowConfiguration.JournalConfiguration
import com.amazon.sentiment.WorkflowConfiguration.VoiceSegmentationConfiguration
import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.library.R
import com.amazon.wellness.platform.buildinfo.BuildInfo
import java.io.File
import java.nio.ByteBuffer

internal object Workflow {

    /**
     * Runs once, when Workflow is first accessed, so a call to create loads the library before
     * either handle class is built and calls into it.
     */
    init {
        System.loadLibrary("sentiment")
    }

    /**
     * Only context, metricMethod and voiceSegmentationConfig have no default. audioConfig defaults
     * to one channel at 16,000 Hz, metrics go to a file in filesDir named by a string resource,
     * and the PryonLite blob is loaded from the context. The call throws if native workflow
     * creation fails, because each handle calls getOrThrow in its constructor.
     */
    fun create(
        context: Context,
        metricMethod: MetricMethod,
        workflowType: WorkflowType = WorkflowType.OTHER,
        logMetrics: Boolean = false,
        propagateMetrics: Boolean = false,
        writeMetrics: Boolean = false,
        metricsPath: String = File(
            context.filesDir,
            context.getString(R.string.default_metrics_name)
        ).toString(),
        filePath: String? = null,
        audioConfig: AudioConfiguration = AudioConfiguration(1, 16_000),
        voiceSegmentationConfig: VoiceSegmentationConfiguration,
        journalConfig: JournalConfiguration = JournalConfiguration.Disabled(),
        pryonLiteConfig: ByteBuffer = PryonLiteConfig.loadConfigBlob(context),
        speakerEmbedding: FloatArray? = null,
        fillIntermediateResults: Boolean = true,
        onSentimentResult: (SentimentResult) -> Unit = {}
    ): AudioProcessor<Boolean, SentimentFlushData> {
        Logger.d(
            "Workflow",
            "Workflow with ${workflowType.name} set to use VoiceSegmentationConfiguration with " +
                "minimumSamplesOfVoice=${voiceSegmentationConfig.minimumSamplesOfVoice} " +
                "minimumSamplesOfSilence=${voiceSegmentationConfig.minimumSamplesOfSilence} " +
                "voiceWindowSizeSamples=${voiceSegmentationConfig.voiceWindowSizeSamples} " +
                "silenceWindowSizeSamples=${voiceSegmentationConfig.silenceWindowSizeSamples}"
        )

        // Each component is built once and used twice: it is stored in the parameters and also
        // passed to the returned handle, whose doRelease frees it.
        val sentimentInferenceRunner = SentimentInferenceRunner(context)
        val firstStageVoiceActivityDetector = FirstStageVad(context)
        val speakerEmbeddingGenerator = SpeakerEmbeddingGenerator(context)
        val speakerEmbeddingMatcher = SpeakerEmbeddingMatcher(
            context = context,
            captureType = CaptureType.fromWorkflowType(workflowType)
        )
        val voiceActivityDetector = VoiceActivityDetector(context)

        val workflowMetrics = WorkflowMetrics(context, metricMethod)
        val metricsConfiguration = MetricsConfiguration(
            logMetrics = logMetrics,
            propagateMetrics = propagateMetrics,
            writeMetrics = writeMetrics,
            metricsPath = metricsPath,
            metricsWriter = workflowMetrics
        )
        val workflowParameters = WorkflowParameters().apply {
            // When filePath is null, outputFilePath keeps whatever value WorkflowParameters starts
            // with.
            filePath?.let { outputFilePath = it }
            audioConfiguration = audioConfig
            segmentationConfiguration = voiceSegmentationConfig
            this.firstStageVoiceActivityDetector = firstStageVoiceActivityDetector
            journalConfiguration = journalConfig
            pryonLiteConfigBlob = pryonLiteConfig
            this.sentimentInferenceRunner = sentimentInferenceRunner
            embeddingGenerator = speakerEmbeddingGenerator
            embeddingMatcher = speakerEmbeddingMatcher
            this.voiceActivityDetector = voiceActivityDetector
            this.metricsConfiguration = metricsConfiguration
            enableIntermediateResults = fillIntermediateResults
            // Mode and capture type both come from workflowType; the matcher above was given the
            // same capture type.
            mode = SessionMode.fromWorkflowType(workflowType)
            captureType = CaptureType.fromWorkflowType(workflowType)
            isStoreBuild = BuildInfo.current().isStoreBuild
            // This return exits create itself, not just the lambda, so with an embedding the
            // communal handle below is never built. It comes after every other assignment, so the
            // native workflow created in the handle's constructor is built from complete
            // parameters.
            speakerEmbedding?.let {
                this.speakerEmbedding = it
                // Inside apply, handle resolves to the WorkflowParameters receiver's property.
                return SpeakerFilteredSentimentWorkflowHandle(
                    workflowParametersPointer = handle,
                    firstStageVoiceActivityDetector = firstStageVoiceActivityDetector,
                    sentimentInferenceRunner = sentimentInferenceRunner,
                    speakerEmbeddingGenerator = speakerEmbeddingGenerator,
                    speakerEmbeddingMatcher = speakerEmbeddingMatcher,
                    voiceActivityDetector = voiceActivityDetector,
                    journalConfig = journalConfig,
                    onSentimentResult = onSentimentResult
                )
            }
        }
        return CommunalSentimentWorkflowHandle(
            workflowParametersPointer = workflowParameters.handle,
            firstStageVoiceActivityDetector = firstStageVoiceActivityDetector,
            sentimentInferenceRunner = sentimentInferenceRunner,
            speakerEmbeddingGenerator = speakerEmbeddingGenerator,
            speakerEmbeddingMatcher = speakerEmbeddingMatcher,
            voiceActivityDetector = voiceActivityDetector,
            journalConfig = journalConfig,
            onSentimentResult = onSentimentResult
        )
    }

    /**
     * Processor used when no speaker embedding is given. Submit feeds capsules to the native
     * workflow, flush drains the remaining segments, and release frees the injected components and
     * then the native workflow.
     */
    class CommunalSentimentWorkflowHandle(
        workflowParametersPointer: Long,
        private val firstStageVoiceActivityDetector: FirstStageVad,
        private val sentimentInferenceRunner: SentimentInferenceRunner,
        private val speakerEmbeddingGenerator: SpeakerEmbeddingGenerator,
        private val speakerEmbeddingMatcher: SpeakerEmbeddingMatcher,
        private val voiceActivityDetector: VoiceActivityDetector,
        journalConfig: JournalConfiguration,
        private val onSentimentResult: (SentimentResult) -> Unit
    ) : AudioProcessor<Boolean, SentimentFlushData>() {
        /**
         * Native creation runs during construction. getOrThrow on the next line makes the
         * constructor throw on failure, so an instance never exists without a native handle.
         */
        private val workflowCreationResult: Result<Long> = new(workflowParametersPointer)
        private val handle = workflowCreationResult.getOrThrow()

        override fun doSubmit(audioCapsule: AudioCapsule): Boolean {
            // only an error result from the native submit is recorded as a failure
            var nativeError = false
            try {
                val submitResult = submit(handle, audioCapsule.handle)
                nativeError = submitResult is Result.Error
                // The first Boolean is returned to the caller unchanged; the Boolean in each inner
                // pair becomes SentimentResult's second argument.
                val (ready, communalSegments) = submitResult.getOrThrow()
                // Each segment is closed as soon as its callback returns, so it is usable only
                // during that call; callbacks run synchronously on the submitting thread, in array
                // order.
                communalSegments.forEach { (tracked, segment) ->
                    segment.use { onSentimentResult(SentimentResult(segment, tracked)) }
                }
                return ready
            } finally {
                // The finally block runs on both return and throw, so exactly one metric is
                // recorded per submit call.
                if (nativeError) {
                    Metrics.recordFailure(MetricMethod.WORKFLOW, MetricFailureName.WORKFLOW_SUBMIT)
                } else {
                    Metrics.recordSuccess(MetricMethod.WORKFLOW, MetricFailureName.WORKFLOW_SUBMIT)
                }
            }
        }

        /**
         * Throws on a native error; no success or failure metric is recorded for flush.
         */
        override fun doFlush(): SentimentFlushData = flush(handle).getOrThrow()
            .let { SentimentFlushData(it) }

        override fun doRelease() {
            firstStageVoiceActivityDetector.release()
            sentimentInferenceRunner.release()
            speakerEmbeddingGenerator.release()
            speakerEmbeddingMatcher.release()
            voiceActivityDetector.release()
            release(handle)
        }

        /**
         * The argument is the WorkflowParameters handle; the returned Long is the workflow handle
         * that submit, flush and release take.
         */
        @Suppress("FunctionName")
        @Keep
        private external fun new(workflowParameters: Long): Result<Long>

        @Keep
        private external fun release(handle: Long)

        @Suppress("FunctionName")
        @Keep
        private external fun submit(
            handle: Long,
            audio_capsule_handle: Long
        ): Result<Pair<Boolean, Array<Pair<Boolean, Segment>>>>

        @Keep
        private external fun flush(handle: Long): Result<Array<Segment>>
    }

    /**
     * Returned when create receives a speaker embedding. Submit, flush and release have the same
     * bodies as the communal class but bind to this class's own native functions, and
     * journalConfig is kept as a readable property.
     */
    class SpeakerFilteredSentimentWorkflowHandle(
        workflowParametersPointer: Long,
        private val firstStageVoiceActivityDetector: FirstStageVad,
        private val sentimentInferenceRunner: SentimentInferenceRunner,
        private val speakerEmbeddingGenerator: SpeakerEmbeddingGenerator,
        private val speakerEmbeddingMatcher: SpeakerEmbeddingMatcher,
        private val voiceActivityDetector: VoiceActivityDetector,
        val journalConfig: JournalConfiguration,
        private val onSentimentResult: (SentimentResult) -> Unit
    ) : AudioProcessor<Boolean, SentimentFlushData>() {
        private val workflowCreationResult: Result<Long> = new(workflowParametersPointer)
        private val handle = workflowCreationResult.getOrThrow()

        override fun doSubmit(audioCapsule: AudioCapsule): Boolean {
            // only an error result from the native submit is recorded as a failure
            var nativeError = false
            try {
                val submitResult = submit(handle, audioCapsule.handle)
                nativeError = submitResult is Result.Error
                val (ready, communalSegments) = submitResult.getOrThrow()
                communalSegments.forEach { (tracked, segment) ->
                    segment.use { onSentimentResult(SentimentResult(segment, tracked)) }
                }
                return ready
            } finally {
                if (nativeError) {
                    Metrics.recordFailure(MetricMethod.WORKFLOW, MetricFailureName.WORKFLOW_SUBMIT)
                } else {
                    Metrics.recordSuccess(MetricMethod.WORKFLOW, MetricFailureName.WORKFLOW_SUBMIT)
                }
            }
        }

        override fun doFlush(): SentimentFlushData = flush(handle).getOrThrow()
            .let { SentimentFlushData(it) }

        override fun doRelease() {
            firstStageVoiceActivityDetector.release()
            sentimentInferenceRunner.release()
            speakerEmbeddingGenerator.release()
            speakerEmbeddingMatcher.release()
            voiceActivityDetector.release()
            release(handle)
        }

        @Suppress("FunctionName")
        @Keep
        private external fun new(workflowParameters: Long): Result<Long>

        @Keep
        private external fun release(handle: Long)

        @Suppress("FunctionName")
        @Keep
        private external fun submit(
            handle: Long,
            audio_capsule_handle: Long
        ): Result<Pair<Boolean, Array<Pair<Boolean, Segment>>>>

        @Keep
        private external fun flush(handle: Long): Result<Array<Segment>>
    }
}
