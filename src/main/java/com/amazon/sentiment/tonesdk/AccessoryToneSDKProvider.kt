/*
 * Builds, on first access to this object, one tone SDK instance for accessory capture and attaches
 * the logger and metrics to it. Every single-speaker embedding creator this object returns comes
 * from that one shared instance.
 */
package com.amazon.sentiment.tonesdk

import android.content.Context
import com.amazon.sentiment.CaptureType
import com.amazon.tonesdk.SpeakerEmbeddingCreator
import com.amazon.tonesdk.model.ArtifactPersistenceConfiguration

/**
 * Provides the tone sdk so that it can be shared.
 */
internal object AccessoryToneSDKProvider {
    private val audioCaptureType = CaptureType.ACCESSORY
    /**
     * Kotlin initializes properties in declaration order, so the capture type must stay above the
     * format, and both must stay above the SDK that reads them.
     */
    private val audioFormat = ToneSDKFactory.createAudioFormat(audioCaptureType)
    private val toneSDK = ToneSDKFactory.createToneSDK(audioCaptureType, audioFormat)

    init {
        toneSDK.configureLogger(ToneSDKLogger)
        toneSDK.configureMetrics(ToneSDKMetrics)
    }

    fun createSpeakerEmbeddingCreator(
        context: Context,
        audioPath: String,
        artifactPersistenceConfiguration: ArtifactPersistenceConfiguration
    ): SpeakerEmbeddingCreator {
        return toneSDK.createSingleSpeakerEmbeddingCreator(
            context,
            audioPath,
            artifactPersistenceConfiguration
        )
    }
}
