/*
 * Builds a native workflow parameters object from Kotlin by assignment. Constructing
 * WorkflowParameters allocates a native object through new() and keeps its handle. Each property
 * is delegated through jni(), so assigning it immediately calls the matching external setter with
 * that handle, and configuration objects are flattened into primitive arguments. Nothing is stored
 * on the Kotlin side, so the properties are write-only and the native object holds the last value
 * set. The companion's init loads the tonesdkandroid library, which must happen before any
 * external function runs.
 */
package com.amazon.tonesdk.jni

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import com.amazon.tonesdk.jni.WorkflowConfiguration.JournalConfiguration
import com.amazon.tonesdk.jni.WorkflowConfiguration.RustAudioConfiguration
import com.amazon.tonesdk.jni.WorkflowConfiguration.SpeakerIdConfiguration
import com.amazon.tonesdk.jni.WorkflowConfiguration.VoiceSegmentationConfiguration
import com.amazon.tonesdk.tfmodel.SpeakerEmbeddingGenerator
import com.amazon.tonesdk.tfmodel.VoiceActivityFilter
import com.amazon.tonesdk.tfmodel.VoiceSegmentationVad

/**
 * Creates a write-only delegate: setValue hands the owning object's handle and the new value to
 * invocation, and getValue always throws, since no copy of the value is kept.
 */
internal fun <T> jni(invocation: (Long, T) -> Unit): ReadWriteProperty<WorkflowParameters, T> =
    object: ReadWriteProperty<WorkflowParameters, T> {
        override fun getValue(thisRef: WorkflowParameters, property: KProperty<*>): T {
            throw UnsupportedOperationException("WorkflowParameters does not support accessing fields.")
        }

        // Runs on every assignment, including repeats of the same value, so each one reaches the
        // native setter.
        override fun setValue(thisRef: WorkflowParameters, property: KProperty<*>, value: T) {
            invocation(thisRef.handle, value)
        }
    }

// Wraps a native parameters object; each property assignment is forwarded to the native side.
class WorkflowParameters {
    /**
     * Set once at construction and passed as the first argument to every setter; touching the
     * companion to call new() runs its init, so the library is loaded first.
     */
    val handle: Long = new()

    /**
     * Simple properties bind a setter reference whose (handle, value) shape matches invocation
     * directly.
     */
    var outputFilePath: String by jni(::setOutputFilePath)

    var embeddingGenerator: SpeakerEmbeddingGenerator by jni(::setEmbeddingGenerator)

    var voiceSegmentationVad: VoiceSegmentationVad by jni(::setVoiceSegmentationVad)

    var voiceActivityFilter: VoiceActivityFilter by jni(::setVoiceActivityFilter)

    /**
     * Only channel count, sample rate and bits per sample are forwarded, in that order.
     */
    var rustAudioConfiguration: RustAudioConfiguration by jni { handle, rustAudioConfiguration ->
        setRustAudioConfiguration(
            handle,
            rustAudioConfiguration.channelCount,
            rustAudioConfiguration.sampleRate,
            rustAudioConfiguration.bitsPerSample
        )
    }

    /**
     * The four sample counts are passed by position, so their order must match the native
     * signature.
     */
    var voiceSegmentationConfiguration: VoiceSegmentationConfiguration by jni { handle, voiceSegmentationConfiguration ->
        setVoiceSegmentationConfiguration(
            handle,
            voiceSegmentationConfiguration.minimumSamplesOfVoice,
            voiceSegmentationConfiguration.voiceWindowSizeSamples,
            voiceSegmentationConfiguration.minimumSamplesOfSilence,
            voiceSegmentationConfiguration.silenceWindowSizeSamples
        )
    }

    /**
     * The sealed type picks the call: Enabled sends its directory path and instance id, and
     * Disabled calls clearJournalConfiguration instead of sending values.
     */
    var journalConfiguration: JournalConfiguration by jni { handle, journalConfiguration ->
        when (journalConfiguration) {
            is JournalConfiguration.Enabled ->
                setJournalConfiguration(
                    handle,
                    journalConfiguration.artifactDirectoryPath,
                    journalConfiguration.instanceId
                )
            is JournalConfiguration.Disabled -> clearJournalConfiguration(handle)
        }
    }

    /**
     * Path and writer may be null; a non-null writer is a WorkflowMetrics whose recordMetrics is
     * marked as called from Rust.
     */
    var metricsConfiguration: MetricsConfiguration by jni { handle, metricsConfiguration ->
        setMetricsConfiguration(
            handle,
            metricsConfiguration.logMetrics,
            metricsConfiguration.propagateMetrics,
            metricsConfiguration.writeMetrics,
            metricsConfiguration.metricsPath,
            metricsConfiguration.metricsWriter
        )
    }

    var enableIntermediateResults: Boolean by jni(::setEnableIntermediateResults)

    var voiceSegmentationVadThreshold: Float by jni(::setVoiceSegmentationVadThreshold)

    /**
     * Unlike the property name, this value goes to setVoiceActivityVadThreshold.
     */
    var speakerIdVadThreshold: Float by jni(::setVoiceActivityVadThreshold)

    /**
     * Eleven floats are passed by position: the three speaker-id thresholds, then activation and
     * valence lower and upper bounds for low and then medium emotion; reordering either side
     * silently swaps values.
     */
    var speakerIdConfiguration: SpeakerIdConfiguration by jni { handle, speakerIdConfiguration ->
        setSpeakerIdConfiguration(
            handle,
            speakerIdConfiguration.lowSidThresholdForHighEmotion,
            speakerIdConfiguration.mediumSidThresholdForMediumEmotion,
            speakerIdConfiguration.highSidThresholdForLowEmotion,
            speakerIdConfiguration.lowEmotionActivationLowerBound,
            speakerIdConfiguration.lowEmotionActivationUpperBound,
            speakerIdConfiguration.lowEmotionValenceLowerBound,
            speakerIdConfiguration.lowEmotionValenceUpperBound,
            speakerIdConfiguration.mediumEmotionActivationLowerBound,
            speakerIdConfiguration.mediumEmotionActivationUpperBound,
            speakerIdConfiguration.mediumEmotionValenceLowerBound,
            speakerIdConfiguration.mediumEmotionValenceUpperBound
        )
    }

    var optimalSegmentLength: Int by jni(::setOptimalSegmentLength)

    var minSegmentLength: Int by jni(::setMinSegmentLength)

    var enableAverageEmbeddings: Boolean by jni(::setEnableAverageEmbeddings)

    companion object {
        init {
            System.loadLibrary("tonesdkandroid")
        }

        // Allocates the native parameters object and returns its handle; it is private, so handles
        // come only from construction.
        private external fun new(): Long

        external fun setRustAudioConfiguration(
            handle: Long,
            channelCount: Int,
            sampleRate: Int,
            bitsPerSample: Int
        )

        external fun setVoiceSegmentationConfiguration(
            handle: Long,
            minimumSamplesOfVoice: Int,
            voiceWindowSizeSamples: Int,
            minimumSamplesOfSilence: Int,
            silenceWindowSizeSamples: Int
        )

        external fun setJournalConfiguration(
            handle: Long,
            artifactDirectoryPath: String?,
            instanceId: String?
        )

        external fun clearJournalConfiguration(handle: Long)

        external fun setMetricsConfiguration(
            handle: Long,
            logMetrics: Boolean,
            propagateMetrics: Boolean,
            writeMetrics: Boolean,
            metricsPath: String?,
            metricsWriter: WorkflowMetrics?
        )

        external fun setEnableIntermediateResults(handle: Long, enableIntermediateResults: Boolean)

        external fun setVoiceSegmentationVadThreshold(handle: Long, voiceSegmentationVadThreshold: Float)

        external fun setVoiceActivityVadThreshold(handle: Long, voiceActivityVadThreshold: Float)

        external fun setSpeakerIdConfiguration(
            handle: Long,
            lowSidThresholdForHighEmotion: Float,
            mediumSidThresholdForMediumEmotion: Float,
            highSidThresholdForLowEmotion: Float,
            lowEmotionActivationLowerBound: Float,
            lowEmotionActivationUpperBound: Float,
            lowEmotionValenceLowerBound: Float,
            lowEmotionValenceUpperBound: Float,
            mediumEmotionActivationLowerBound: Float,
            mediumEmotionActivationUpperBound: Float,
            mediumEmotionValenceLowerBound: Float,
            mediumEmotionValenceUpperBound: Float
        )

        external fun setOptimalSegmentLength(handle: Long, optimalSegmentLength: Int)

        external fun setMinSegmentLength(handle: Long, minSegmentLength: Int)

        external fun setEnableAverageEmbeddings(handle: Long, enableAverageEmbeddings: Boolean)

        external fun setOutputFilePath(handle: Long, outputFilePath: String)

        external fun setEmbeddingGenerator(handle: Long, embeddingGenerator: SpeakerEmbeddingGenerator)

        external fun setVoiceSegmentationVad(handle: Long, voiceSegmentationVad: VoiceSegmentationVad)

        external fun setVoiceActivityFilter(handle: Long, voiceActivityFilter: VoiceActivityFilter)

        // Takes no handle, so it reports a value from the native library independent of any
        // parameters object.
        external fun getFeatureVectorLength(): Long
    }
}
