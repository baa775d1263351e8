package com.amazon.sentiment.tonesdk

import android.content.Context
import com.amazon.sentiment.BaseWorkflowHandle
import com.amazon.sentiment.CaptureType
import com.amazon.sentiment.EnrollmentWorkflowFlushResult
import com.amazon.sentiment.EnrollmentWorkflowSubmitResult
import com.amazon.sentiment.WorkflowConfiguration.JournalConfiguration
import com.amazon.sentiment.decoder.OpusDecoderContainer
import com.amazon.sentiment.decoder.WAVDecoderContainer
import com.amazon.sentiment.enrollment.EnrollmentPromptSession
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.tonesdk.SpeakerEmbeddingCreator
import com.amazon.tonesdk.model.EmbeddingActivity
import com.amazon.tonesdk.model.RecordedAudio
import com.amazon.tonesdk.model.VoiceActivity
import java.util.Date

/**
 * toneSDK implementation of the [BaseWorkflowHandle]
 */
class ToneSDKEnrollmentWorkflow(
    context: Context,
    audioPath: String,
    audioCaptureType: CaptureType,
    journalConfig: JournalConfiguration = JournalConfiguration.Disabled(),
    private val opusDecoderContainer: OpusDecoderContainer = OpusDecoderContainer(),
    private val wavDecoderContainer: WAVDecoderContainer = WAVDecoderContainer(),
) : BaseWorkflowHandle(journalConfig) {

    /**
     * the journal configuration data to be passed into ToneSDK (ie artifact directory path, journalId)
     */
    private val journalInfo =
        when (journalConfig) {
            is JournalConfiguration.Enabled -> Pair(
                journalConfig.artifactDirectoryPath, journalConfig.instanceId
            )

            is JournalConfiguration.Disabled -> Pair(null, "")
        }

    /**
     * toneSDK input audio format to be passed as a parameter into the [RecordedAudio] object
     */
    private val audioFormat = ToneSDKFactory.createAudioFormat(audioCaptureType)

    /**
     * the persistence configuration to be passed as a parameter into the [SpeakerEmbeddingCreator] object
     */
    private val artifactPersistenceConfiguration = ToneSDKFactory.createArtifactPersistenceConfiguration(
        journalInfo.first,
        journalInfo.second!!
    )

    /**
     * the toneSDK embedding creator that will handle new [RecordedAudio] chunks and be flushed upon completion
     */
    private val speakerEmbeddingCreator: SpeakerEmbeddingCreator = when (audioCaptureType) {
        // The when has no else branch, so adding a CaptureType value forces a new branch here at
        // compile time. Picking a provider also triggers that provider's one-time SDK setup.
        CaptureType.APPLICATION -> ApplicationToneSDKProvider.createSpeakerEmbeddingCreator(
            context,
            audioPath,
            artifactPersistenceConfiguration
        )

        CaptureType.ACCESSORY -> AccessoryToneSDKProvider.createSpeakerEmbeddingCreator(
            context,
            audioPath,
            artifactPersistenceConfiguration
        )
    }

    /**
     * @param audio the audio data in an [ShortArray]
     * @param startTime the timestamp of when the audio sequence was captured
     * @param endTime the timestamp of when the audio sequence ended
     * @return [EnrollmentWorkflowSubmitResult] containing status and prompt embedding
     */
    override fun doSubmitRawAudio(
        audio: ShortArray,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult {
        // All three submit paths end in submitRecordedAudio. Raw audio needs no decoding and is
        // wrapped with this workflow's audio format.
        Logger.d("ToneSDKEnrollmentWF", "Submitting Raw Audio to ToneSDKEnrollment")
        return submitRecordedAudio(
            RecordedAudio(
                audio,
                audioFormat,
                startTime,
                endTime
            )
        )
    }

    /**
     * @param audio the audio data in an [ByteArray] containing the encoded data
     * @param startTime the timestamp of when the audio sequence was captured
     * @param endTime the timestamp of when the audio sequence ended
     * @return [EnrollmentWorkflowSubmitResult] containing status and prompt embedding
     */
    override fun doSubmitOpusAudio(
        audio: ByteArray,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult {
        Logger.d("ToneSDKEnrollmentWF", "Submitting Opus Audio to ToneSDKEnrollment")
        // The decoder gets the same audio format as the creator, so the decoded RecordedAudio
        // matches what the shared SDK was built for.
        return submitRecordedAudio(
            opusDecoderContainer.decodeData(
                audio,
                audioFormat,
                startTime,
                endTime
            )
        )
    }

    /**
     * @param wavFilePath the audio data that contains filepath of wav file
     * @param startTime the timestamp of when the audio sequence was captured
     * @param endTime the timestamp of when the audio sequence ended
     * @return [EnrollmentWorkflowSubmitResult] containing status and prompt embedding
     */
    override fun doSubmitWavAudio(
        wavFilePath: String,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult {
        Logger.d("ToneSDKEnrollmentWF", "Submitting Wav Audio to ToneSDKEnrollment")
        // The WAV file is decoded using this workflow's audio format, which matches the embedding
        // creator's format.
        return submitRecordedAudio(
            wavDecoderContainer.decodeFile(
                wavFilePath,
                audioFormat,
                startTime,
                endTime
            )
        )
    }

    /**
     * submit recorded audio to the toneSDK and returns whether voice detected
     *
     * @param recordedAudio
     * @return [EnrollmentWorkflowSubmitResult]
     */
    private fun submitRecordedAudio(
        recordedAudio: RecordedAudio
    ): EnrollmentWorkflowSubmitResult {
        // Each push reports activity only for that chunk; embeddings build up inside the creator
        // until endAudio.
        val activity = speakerEmbeddingCreator.push(recordedAudio)
        // we cannot access prompt embedding during submit, we can only access at flush
        return EnrollmentWorkflowSubmitResult(
            containsVoice = activity.voiceActivity == VoiceActivity.VOICE,
            containsEmbedding = activity.embeddingActivity == EmbeddingActivity.EMBEDDING,
            promptEmbeddings = arrayListOf()
        )
    }

    /**
     * Ends the audio stream and turns every embedding the creator returned into a prompt
     * embedding. An empty result gives an empty list.
     */
    override fun doFlush(): EnrollmentWorkflowFlushResult {
        val embeddings = speakerEmbeddingCreator.endAudio()
        val promptEmbeddings = arrayListOf<EnrollmentPromptSession.PromptEmbedding>()

        // Every entry is stamped with the flush time, not its capture time, and marked with true.
        // Entries made in one flush can still get different milliseconds.
        embeddings.forEach {
            promptEmbeddings.add(
                EnrollmentPromptSession.PromptEmbedding(
                    it.rawEmbedding!!,
                    System.currentTimeMillis(),
                    true
                )
            )
        }

        return EnrollmentWorkflowFlushResult(promptEmbeddings)
    }

    /**
     * Only this workflow's embedding creator is released. The shared SDK in the provider object
     * lives on for later workflows.
     */
    override fun doRelease() {
        speakerEmbeddingCreator.release()
    }

    companion object
}
