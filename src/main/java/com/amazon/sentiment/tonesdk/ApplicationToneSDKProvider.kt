/*
 * Builds, on first access to this object, one tone SDK instance for application capture and
 * attaches the logger and metrics to it. Every multi-prompt embedding creator this object returns
 * comes from that one shared instance.
 */
package com.amazon.sentiment.tonesdk

import android.content.Context
import com.amazon.sentiment.CaptureType
import com.amazon.tonesdk.SpeakerEmbeddingCreator
import com.amazon.tonesdk.model.ArtifactPersistenceConfiguration

/**
 * Provides the tone sdk so that it can be shared.
 */
internal object ApplicationToneSDKProvider {
    private val audioCaptureType = CaptureType.APPLICATION
    private val audioFormat = ToneSDKFactory.createAudioFormat(audioCaptureType)
    private val toneSDK = ToneSDKFactory.createToneSDK(audioCaptureType, audioFormat)

    /**
     * This block runs after the three properties above are set, so the SDK already exists when the
     * logger and metrics are attached.
     */
    init {
        toneSDK.configureLogger(ToneSDKLogger)
        toneSDK.configureMetrics(ToneSDKMetrics)
    }

    fun createSpeakerEmbeddingCreator(
        context: Context,
        audioPath: String,
        artifactPersistenceConfiguration: ArtifactPersistenceConfiguration
    ): SpeakerEmbeddingCreator {
        return toneSDK.createMultiPromptSpeakerEmbeddingCreator(
            context,
            audioPath,
            artifactPersistenceConfiguration
        )
    }
}
