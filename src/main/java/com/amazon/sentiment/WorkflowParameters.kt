/*
 * Configures a native workflow parameters object through JNI. Creating an instance allocates the
 * native object and keeps its handle. Each property is a write-only delegate that passes the
 * assigned value, with that handle, to a matching external setter in the companion, and reading
 * any property throws. The companion's initializer loads the native library before any external
 * call runs. Structured configuration values are flattened into primitive arguments, and enum-like
 * values are sent as their integer value.
 */
package com.amazon.sentiment

import kotlin.reflect.KProperty
import com.amazon.sentiment.common.SessionMode
import java.nio.ByteBuffer

/**
 * Builds a write-only property delegate. An assignment calls the invocation with the owning
 * object's handle and the new value, while any read throws UnsupportedOperationException, so the
 * Kotlin side never returns what was set.
 */
private fun <T> jni(invocation: (handle: Long, value: T) -> Unit): kotlin.properties.ReadWriteProperty<WorkflowParameters, T> {

    return object : kotlin.properties.ReadWriteProperty<WorkflowParameters, T> {
        override fun getValue(thisRef: WorkflowParameters, property: KProperty<*>): T {
            throw UnsupportedOperationException("WorkflowParameters does not support accessing fields.")
        }

        override fun setValue(thisRef: WorkflowParameters, property: KProperty<*>, value: T) {
            invocation(thisRef.handle, value)
        }
    }
}

class WorkflowParameters {
    /**
     * Handle returned by new(); every setter reaches the native object through it, and it never
     * changes for this instance.
     */
    val handle: Long

    init {
        // Touching Companion runs its init block first, so the native library is loaded before
        // new() is called.
        handle = Companion.new()
    }

    var outputFilePath: String by jni(Companion::setOutputFilePath)
    var pryonLiteConfigBlob: ByteBuffer by jni(Companion::setPryonLiteConfigBlob)

    var sentimentInferenceRunner : SentimentInferenceRunner by jni(Companion::setSentimentInferenceRunner)
    var embeddingGenerator: SpeakerEmbeddingGenerator by jni(Companion::setEmbeddingGenerator)
    var embeddingMatcher: SpeakerEmbeddingMatcher by jni(Companion::setEmbeddingMatcher)
    var firstStageVoiceActivityDetector: FirstStageVad by jni(Companion::setFirstStageVoiceActivityDetector)
    var voiceActivityDetector: VoiceActivityDetector by jni(Companion::setVoiceActivityDetector)

    var speakerEmbedding: FloatArray by jni(Companion::setSpeakerEmbedding)
    /**
     * Bits per sample is always sent as 16; only channel count and sample rate come from the
     * configuration.
     */
    var audioConfiguration: WorkflowConfiguration.AudioConfiguration by jni { handle, value ->
        WorkflowParameters.setAudioConfiguration(
            handle, value.channelCount, value.sampleRate, 16
        )
    }
    /**
     * The four segmentation values are passed by position, voice minimum and window before silence
     * minimum and window, so their order must match the native setter.
     */
    var segmentationConfiguration: WorkflowConfiguration.VoiceSegmentationConfiguration by jni { handle, value ->
        WorkflowParameters.setSegmentationConfiguration(
            handle,
            value.minimumSamplesOfVoice,
            value.voiceWindowSizeSamples,
            value.minimumSamplesOfSilence,
            value.silenceWindowSizeSamples
        )
    }
    /**
     * The WorkflowMetrics given here is handed to the native side, whose recordMetrics is marked
     * as invoked from Rust.
     */
    var metricsConfiguration: MetricsConfiguration by jni { handle, value ->
        WorkflowParameters.setMetricsConfiguration(
            handle,
            value.logMetrics,
            value.propagateMetrics,
            value.writeMetrics,
            value.metricsPath,
            value.metricsWriter
        )
    }
    var enableIntermediateResults: Boolean by jni(Companion::setEnableIntermediateResults)

    /**
     * Enabled sends the artifact directory and instance id, while Disabled clears the native
     * journal setting instead of sending values.
     */
    var journalConfiguration: WorkflowConfiguration.JournalConfiguration by jni { handle, value ->
        when (value) {
            is WorkflowConfiguration.JournalConfiguration.Enabled -> setJournalConfiguration(handle, value.artifactDirectoryPath, value.instanceId)
            is WorkflowConfiguration.JournalConfiguration.Disabled -> clearJournalConfiguration(handle)
        }
    }

    /**
     * The mode's integer value field is sent, not the object itself.
     */
    var mode: SessionMode by jni { handle, value -> setMode(handle, value.value) }
    var captureType: CaptureType by jni { handle, value -> setCaptureType(handle, value.value) }
    var isStoreBuild: Boolean by jni(Companion::setIsStoreBuild)

    @Suppress("unused", "UNUSED_PARAMETER")
    companion object {

        // Runs once, on first access to the companion, loading the library behind every external
        // function here; if loading fails, that first access throws.
        init {
            System.loadLibrary("sentiment")
        }

        /**
         * Creates the native workflow parameters object.
         *
         * @return The handle to the newly created native object
         */
        private external fun new(): Long

        // Takes no handle, so it can be queried without creating a parameters object.
        external fun getFeatureVectorLength(): Long

        external fun setOutputFilePath(
            handle: Long,
            outputFilePath: String
        )

        external fun setPryonLiteConfigBlob(
            handle: Long,
            pryonLiteConfigBlob: ByteBuffer
        )

        external fun setSentimentInferenceRunner(
            handle: Long,
            sentimentInferenceRunner: SentimentInferenceRunner
        )

        external fun setEmbeddingGenerator(
            handle: Long,
            embeddingGenerator: SpeakerEmbeddingGenerator
        )

        external fun setEnableIntermediateResults(
            handle: Long,
            enableIntermediateResults: Boolean
        )

        external fun setEmbeddingMatcher(
            handle: Long,
            embeddingMatcher: SpeakerEmbeddingMatcher
        )

        external fun setFirstStageVoiceActivityDetector(
            handle: Long,
            detector: FirstStageVad
        )

        external fun setVoiceActivityDetector(
            handle: Long,
            vad: VoiceActivityDetector
        )

        external fun setSpeakerEmbedding(
            handle: Long,
            speakerEmbedding: FloatArray?
        )

        external fun setAudioConfiguration(
            handle: Long,
            channelCount: Int,
            sampleRate: Int,
            bitsPerSample: Int
        )

        external fun setSegmentationConfiguration(
            handle: Long,
            minimumSamplesOfVoice: Int,
            voiceWindowSizeSamples: Int,
            minimumSamplesOfSilence: Int,
            silenceWindowSizeSamples: Int
        )

        external fun setMetricsConfiguration(
            handle: Long,
            logMetrics: Boolean,
            propagateMetrics: Boolean,
            writeMetrics: Boolean,
            metricsPath: String?,
            metricsWriter: WorkflowMetrics?
        )

        external fun setJournalConfiguration(
            handle: Long,
            artifactDirectoryPath: String?,
            instanceId: String?
        )

        // Called only for the Disabled journal case.
        external fun clearJournalConfiguration(handle: Long)


        external fun setMode(handle: Long, mode: Int)

        external fun setCaptureType(handle: Long, captureType: Int)

        external fun setIsStoreBuild(handle: Long, isStoreBuild: Boolean)


    }
}
