/*
 * Supplies preset voice-segmentation settings for enrollment and for application and accessory
 * capture, and defines the configuration types that Workflow.create copies into its parameters.
 * Journal settings are either Disabled, or Enabled with an artifact directory and an instance id
 * that start null and can only be set inside Enabled.
 */
package com.amazon.sentiment

import com.amazon.sentiment.instrumentation.Logger

class WorkflowConfiguration {
    companion object {
        /**
         * The when has no else branch, so adding a CaptureType value stops this compiling until
         * the new value gets a case.
         */
        fun createEnrollmentConfiguration(captureType: CaptureType):
            VoiceSegmentationConfiguration {
            Logger.d("WorkflowConfiguration", "Enrollment " +
                "VoiceSegmentationConfiguration invoked for captureType=${captureType.name}."
            )
            val voiceSegmentationConfiguration = when (captureType) {
                CaptureType.APPLICATION -> {
                    // At 16,000 Hz, the default rate in Workflow.create, 24_000 samples of silence
                    // is 1.5 s and the 48_000-sample silence window is 3 s.
                    VoiceSegmentationConfiguration(
                        minimumSamplesOfVoice = 0,
                        minimumSamplesOfSilence = 24_000,
                        voiceWindowSizeSamples = 0,
                        silenceWindowSizeSamples = 48_000
                    )
                }
                CaptureType.ACCESSORY -> {
                    // silence thresholds are large enough that segmenting on silence
                    // effectively never happens
                    VoiceSegmentationConfiguration(
                        minimumSamplesOfVoice = 0,
                        minimumSamplesOfSilence = 8_000_000,
                        voiceWindowSizeSamples = 0,
                        silenceWindowSizeSamples = 8_000_000
                    )
                }
            }
            Logger.d("WorkflowConfiguration", "Enrollment ${captureType.name} " +
                "VoiceSegmentationConfiguration will use: $voiceSegmentationConfiguration"
            )
            return voiceSegmentationConfiguration
        }

        /**
         * At 16,000 Hz this preset needs 0.5 s of voice and 0.3 s of silence; the accessory preset
         * below needs 1 s of voice but only 0.1 s of silence.
         */
        fun createApplicationConfiguration(): VoiceSegmentationConfiguration
            = VoiceSegmentationConfiguration(
            minimumSamplesOfVoice = 8_000,
            minimumSamplesOfSilence = 4_800,
            voiceWindowSizeSamples = 24_000,
            silenceWindowSizeSamples = 8_000
        )

        fun createAccessoryConfiguration(): VoiceSegmentationConfiguration
            = VoiceSegmentationConfiguration(
            minimumSamplesOfVoice = 16_000,
            minimumSamplesOfSilence = 1_600,
            voiceWindowSizeSamples = 24_000,
            silenceWindowSizeSamples = 8_000
        )
    }
    data class AudioConfiguration(
        val channelCount: Int,
        val sampleRate: Int
    )

    /**
     * Parameters are declared in the order voice, voice window, silence, silence window.
     * Positional calls must follow this order, not the order in which the factories above list
     * their named arguments.
     */
    data class VoiceSegmentationConfiguration(
        val minimumSamplesOfVoice: Int,
        val voiceWindowSizeSamples: Int,
        val minimumSamplesOfSilence: Int,
        val silenceWindowSizeSamples: Int,
    )

    sealed class JournalConfiguration {

        class Enabled protected constructor() : JournalConfiguration() {
            var artifactDirectoryPath: String? = null
                private set
            var instanceId: String? = null
                private set
        }

        class Disabled : JournalConfiguration()
    }
}
