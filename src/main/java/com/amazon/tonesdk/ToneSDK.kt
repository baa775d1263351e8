package com.amazon.tonesdk

import android.content.Context

import com.amazon.tonesdk.jni.WorkflowConfiguration.VoiceSegmentationConfiguration
import com.amazon.tonesdk.logging.Logger
import com.amazon.tonesdk.logging.NoopLogger
import com.amazon.tonesdk.logging.RustLogger
import com.amazon.tonesdk.logging.TaggedLogger
import com.amazon.tonesdk.model.ArtifactPersistenceConfiguration
import com.amazon.tonesdk.model.AudioConfiguration
import com.amazon.tonesdk.model.MLModelConfiguration
import com.amazon.tonesdk.model.Metrics
import com.amazon.tonesdk.model.MetricsRecorder
import com.amazon.tonesdk.model.NullMetricsRecorder

class ToneSDK internal constructor (
    private val audioConfiguration: AudioConfiguration,
    private val mlModelConfiguration: MLModelConfiguration,
    private val voiceSegmentationConfiguration: VoiceSegmentationConfiguration,
) {
    /**
     * Every construction resets the logger and metrics back to no-op defaults, which replaces
     * delegates configured through an earlier ToneSDK instance.
     */
    init {
        // Default to "NoopLogger" to avoid crashes if the developer doesn't define delegates
        Logger.init(NoopLogger())
        // Default to "NullMetricsRecorder" to avoid crashes if the developer doesn't define delegates
        Metrics.init(NullMetricsRecorder())

        // Initialize logging bridge to Rust
        RustLogger.setupRustLogging(Logger)
    }

    /**
     * Configure the logger delegate. By default, ToneSDK uses [NoopLogger].
     */
    fun configureLogger(delegateLogger: TaggedLogger) {
        // Logger is shared by the whole process, so this delegate also receives Rust-side logs
        // bridged during init.
        Logger.init(delegateLogger)
    }

    /**
     * Configure the metrics recorder delegates. By default, ToneSDK uses [NullMetricsRecorder] and
     * is safe to run without attaching a MetricsRecorder.
     */
    fun configureMetrics(metricsRecorder: MetricsRecorder) {
        // Metrics is shared by the whole process, so this recorder applies to creators made by any
        // ToneSDK instance.
        Metrics.init(metricsRecorder)
    }

    /**
     * Each call builds a new creator with its own workflow; callers should release() it when it is
     * no longer needed.
     */
    fun createSingleSpeakerEmbeddingCreator(context: Context, audioPath: String, artifactPersistenceConfiguration: ArtifactPersistenceConfiguration): SpeakerEmbeddingCreator {
        return SingleSpeakerEmbeddingCreator(
            context, audioPath, audioConfiguration, mlModelConfiguration, artifactPersistenceConfiguration, voiceSegmentationConfiguration
        )
    }

    fun createMultiPromptSpeakerEmbeddingCreator(context: Context, audioPath: String, artifactPersistenceConfiguration: ArtifactPersistenceConfiguration): SpeakerEmbeddingCreator {
        return MultiPromptSpeakerEmbeddingCreator(
            context, audioPath, audioConfiguration, mlModelConfiguration, artifactPersistenceConfiguration, voiceSegmentationConfiguration
        )
    }
}
