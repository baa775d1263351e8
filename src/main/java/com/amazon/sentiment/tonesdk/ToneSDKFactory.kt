/*
 * Builds the configuration objects a ToneSDK needs and assembles them into one instance, picking
 * per-capture-type values for audio format, audio source, segmentation, VAD thresholds and speaker
 * embedding creation and matching. A caller first gets an AudioFormat from createAudioFormat and
 * then passes it to createToneSDK, which wraps it into the audio configuration without checking
 * that it suits the given capture type. createArtifactPersistenceConfiguration stands apart and
 * decides whether artifacts are persisted. The only state is the log tag; each call builds fresh
 * configuration objects.
 */
package com.amazon.sentiment.tonesdk

import com.amazon.sentiment.CaptureType
import com.amazon.sentiment.FirstStageVad
import com.amazon.sentiment.SentimentInferenceRunner
import com.amazon.sentiment.SpeakerEmbeddingGenerator
import com.amazon.sentiment.SpeakerEmbeddingMatcher
import com.amazon.sentiment.VoiceActivityDetector
import com.amazon.sentiment.decoder.OpusDecoderContainer
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.tonesdk.ToneSDK
import com.amazon.tonesdk.jni.WorkflowConfiguration.VoiceSegmentationConfiguration
import com.amazon.tonesdk.model.AccessoryAudioSource
import com.amazon.tonesdk.model.AccessoryMetadata
import com.amazon.tonesdk.model.ArtifactPersistenceConfiguration
import com.amazon.tonesdk.model.AudioConfiguration
import com.amazon.tonesdk.model.AudioFormat
import com.amazon.tonesdk.model.MLModelConfiguration
import com.amazon.tonesdk.model.NativeAudioSource
import com.amazon.tonesdk.model.NormalizationConfiguration
import com.amazon.tonesdk.model.SpeakerEmbeddingCreatorConfiguration
import com.amazon.tonesdk.model.SpeakerEmbeddingCreatorVADConfiguration
import com.amazon.tonesdk.model.SpeakerEmbeddingMatcherConfiguration
import com.amazon.tonesdk.model.TonePredictorConfiguration
import com.amazon.tonesdk.model.UtteranceSegmentationVADConfiguration

object ToneSDKFactory {
    /**
     * Used only as the log tag for the persistence messages below.
     */
    private var TAG: String = ToneSDKFactory::class.java.simpleName

    /**
     * Because the when is used as an expression, it must cover every CaptureType constant, so
     * adding a constant stops compilation until a branch is added here and in each when of
     * createToneSDK.
     */
    fun createAudioFormat(captureType: CaptureType): AudioFormat {
        val audioFormat: AudioFormat =
            when (captureType) {
                CaptureType.APPLICATION ->
                    AudioFormat(
                        16000,
                        2,
                        0,
                        1,
                    )
                // Sample rate and channel count come from the Opus decoder's constants, so this
                // format follows whatever the decoder emits, and changing those constants changes
                // it.
                CaptureType.ACCESSORY ->
                    AudioFormat(
                        OpusDecoderContainer.OPUS_DECODER_SAMPLE_RATE,
                        20,
                        0,
                        OpusDecoderContainer.OPUS_DECODER_AUDIO_CHANNELS,
                    )
            }
        return audioFormat
    }

    /**
     * Returns a disabled configuration when either input is missing, otherwise an enabled one
     * carrying both values.
     */
    fun createArtifactPersistenceConfiguration(
        journalPath: String?,
        instanceId: String,
    ): ArtifactPersistenceConfiguration {
        // The null check runs first, and it also smart-casts journalPath to a non-null String for
        // the enabled call at the end.
        if (journalPath == null) {
            Logger.i(
                TAG,
                "No location provided for ArtifactPersistenceConfiguration, disabling artifact persistence"
            )
            return ArtifactPersistenceConfiguration.createDisabledConfiguration()
        }

        // Only the exact empty string is rejected, so a blank id such as " " still produces an
        // enabled configuration, and a non-null path with an empty id is disabled.
        if (instanceId == "") {
            Logger.i(
                TAG,
                "No instanceId provided for ArtifactPersistenceConfiguration, disabling artifact persistence"
            )
            return ArtifactPersistenceConfiguration.createDisabledConfiguration()
        }

        return ArtifactPersistenceConfiguration.createEnabledConfiguration(journalPath, instanceId)
    }

    /**
     * Each when selects per-type values, and the five model configurations are bundled into
     * MLModelConfiguration together with the audio and workflow configurations.
     */
    fun createToneSDK(
        captureType: CaptureType,
        audioFormat: AudioFormat,
    ): ToneSDK {
        val audioConfig =
            when (captureType) {
                CaptureType.APPLICATION -> AudioConfiguration(audioFormat, NativeAudioSource)
                CaptureType.ACCESSORY ->
                    AudioConfiguration(audioFormat, AccessoryAudioSource(AccessoryMetadata("", "")))
            }

        // Both capture types pass the same first two arguments and differ only in the last two.
        val workflowConfig =
            when (captureType) {
                CaptureType.APPLICATION ->
                    VoiceSegmentationConfiguration(
                        0,
                        0,
                        24000,
                        48000,
                    )
                CaptureType.ACCESSORY ->
                    VoiceSegmentationConfiguration(
                        0,
                        0,
                        8000000,
                        8000000,
                    )
            }

        // The two branches share the model file and normalization and differ only in the
        // confidence threshold constant.
        val vadConf =
            when (captureType) {
                CaptureType.APPLICATION ->
                    UtteranceSegmentationVADConfiguration(
                        modelLocation = "first_stage_vad.pb",
                        confidenceThreshold = FirstStageVad.VAD_CONFIDENCE_THRESHOLD_APPLICATION,
                        normalizationConfig =
                            NormalizationConfiguration(
                                FirstStageVad.SEGMENTATION_VAD_MEANS,
                                FirstStageVad.SEGMENTATION_VAD_VARIANCES
                            ),
                    )
                CaptureType.ACCESSORY ->
                    UtteranceSegmentationVADConfiguration(
                        modelLocation = "first_stage_vad.pb",
                        confidenceThreshold = FirstStageVad.VAD_CONFIDENCE_THRESHOLD_ACCESSORY,
                        normalizationConfig =
                            NormalizationConfiguration(
                                FirstStageVad.SEGMENTATION_VAD_MEANS,
                                FirstStageVad.SEGMENTATION_VAD_VARIANCES
                            ),
                    )
            }

        // Shared by both capture types, and separate from the segmentation VAD above: it uses
        // another model file, threshold and normalization constants.
        val speakerEmbeddingCreatorVADConf =
            SpeakerEmbeddingCreatorVADConfiguration(
                modelLocation = "vad.pb",
                confidenceThreshold = VoiceActivityDetector.VOICE_ACTIVITY_FILTER_THRESHOLD,
                NormalizationConfiguration(
                    VoiceActivityDetector.SID_VAD_MEANS,
                    VoiceActivityDetector.SID_VAD_VARIANCES,
                ),
            )

        // Speaker id creator configuration differs between application captured audio and accessory captured audio.
        val creatorConf =
            when (captureType) {
                // The last two arguments are positional after the named optimalSegmentLength, so
                // they bind by constructor parameter order, and reordering those parameters would
                // assign them wrongly.
                CaptureType.APPLICATION ->
                    SpeakerEmbeddingCreatorConfiguration(
                        modelLocation = "speaker_id_embedding_generation.tflite",
                        normalizationConfig =
                            NormalizationConfiguration(
                                SpeakerEmbeddingGenerator.SPEAKER_ID_MEANS,
                                SpeakerEmbeddingGenerator.SPEAKER_ID_VARIANCES
                            ),
                        optimalSegmentLength =
                            SpeakerEmbeddingGenerator.OPTIMAL_SEGMENT_LENGTH_APPLICATION_KOTLIN,
                        SpeakerEmbeddingGenerator.MIN_SEGMENT_LENGTH_APPLICATION_KOTLIN,
                        SpeakerEmbeddingGenerator.ENABLE_AVERAGE_EMBEDDINGS_APPLICATION_KOTLIN,
                    )
                // Differs from the application branch only in the segment length, minimum length
                // and averaging constants.
                CaptureType.ACCESSORY ->
                    SpeakerEmbeddingCreatorConfiguration(
                        modelLocation = "speaker_id_embedding_generation.tflite",
                        normalizationConfig =
                            NormalizationConfiguration(
                                SpeakerEmbeddingGenerator.SPEAKER_ID_MEANS,
                                SpeakerEmbeddingGenerator.SPEAKER_ID_VARIANCES
                            ),
                        optimalSegmentLength =
                            SpeakerEmbeddingGenerator.OPTIMAL_SEGMENT_LENGTH_ACCESSORY_KOTLIN,
                        SpeakerEmbeddingGenerator.MIN_SEGMENT_LENGTH_ACCESSORY_KOTLIN,
                        SpeakerEmbeddingGenerator.ENABLE_AVERAGE_EMBEDDINGS_ACCESSORY_KOTLIN,
                    )
            }

        // The threshold and the speaker id configuration are chosen separately but must come from
        // the same capture type, as both feed matcherConf.
        val matchThreshold =
            when (captureType) {
                CaptureType.APPLICATION -> SpeakerEmbeddingMatcher.EMBEDDING_MATCH_THRESHOLD_APPLICATION
                CaptureType.ACCESSORY -> SpeakerEmbeddingMatcher.EMBEDDING_MATCH_THRESHOLD_ACCESSORY
            }

        val speakerIdConfig =
            when (captureType) {
                CaptureType.APPLICATION -> SpeakerEmbeddingMatcher.applicationSpeakerIdConfiguration
                CaptureType.ACCESSORY -> SpeakerEmbeddingMatcher.accessorySpeakerIdConfiguration
            }

        // The matcher model file is the same for both capture types; only its threshold and
        // speaker id configuration vary.
        val matcherConf =
            SpeakerEmbeddingMatcherConfiguration(
                modelLocation = "speaker_id_embedding_matcher.tflite",
                confidenceThreshold = matchThreshold,
                speakerIdConfiguration = speakerIdConfig
            )

        // The tone predictor configuration is identical for both capture types.
        val predictorConf =
            TonePredictorConfiguration(
                modelLocation = "emotion_asraco.tflite",
                NormalizationConfiguration(
                    SentimentInferenceRunner.EMOTION_MEANS,
                    SentimentInferenceRunner.EMOTION_VARIANCES
                )
            )

        // Arguments are positional, so their order must match MLModelConfiguration's parameters:
        // segmentation VAD, embedding VAD, creator, matcher, predictor.
        val mlModelConf =
            MLModelConfiguration(
                vadConf,
                speakerEmbeddingCreatorVADConf,
                creatorConf,
                matcherConf,
                predictorConf
            )

        return ToneSDK(audioConfig, mlModelConf, workflowConfig)
    }
}
