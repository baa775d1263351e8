/*
 * Value types that describe a workflow: an audio format, voice segmentation settings, speaker-id
 * thresholds with emotion bounds, and a journal setting that is either enabled with a directory or
 * disabled. WorkflowConfiguration has no members of its own and only groups the nested classes.
 * The three configuration classes write equals, hashCode and toString by hand over every
 * constructor property, so instances with the same values are equal, hash alike and print alike. A
 * property added to one of these classes must be added to all three members. The journal
 * subclasses keep default identity equality.
 */
package com.amazon.tonesdk.jni

class WorkflowConfiguration {
    /**
     * An immutable holder of three Ints; nothing here checks their range or sign.
     */
    class RustAudioConfiguration(val channelCount: Int, val sampleRate: Int, val bitsPerSample: Int) {
        override fun equals(other: Any?): Boolean = this === other ||
                other is RustAudioConfiguration &&
                this.channelCount == other.channelCount &&
                this.sampleRate == other.sampleRate &&
                this.bitsPerSample == other.bitsPerSample

        /**
         * Combines the fields in declaration order with multiplier 31 and wraps on Int overflow;
         * for 2, 16000 and 16 it gives ((2*31)+16000)*31+16 = 16062*31+16 = 497938.
         */
        override fun hashCode(): Int = ((channelCount * 31) + sampleRate) * 31 + bitsPerSample

        override fun toString(): String = "RustAudioConfiguration(channelCount=$channelCount, sampleRate=$sampleRate, bitsPerSample=$bitsPerSample)"
    }

    /**
     * Four Int settings; no relation between them, such as one being at least another, is checked
     * here.
     */
    class VoiceSegmentationConfiguration(val minimumSamplesOfVoice: Int,
                                         val voiceWindowSizeSamples: Int,
                                         val minimumSamplesOfSilence: Int,
                                         val silenceWindowSizeSamples: Int) {
        override fun equals(other: Any?): Boolean = (this === other) ||
                (other is VoiceSegmentationConfiguration &&
                this.minimumSamplesOfVoice == other.minimumSamplesOfVoice &&
                this.voiceWindowSizeSamples == other.voiceWindowSizeSamples &&
                this.minimumSamplesOfSilence == other.minimumSamplesOfSilence &&
                this.silenceWindowSizeSamples == other.silenceWindowSizeSamples)

        /**
         * Uses the same 31-based fold as RustAudioConfiguration over the four fields in
         * constructor order, so swapping two field values usually changes the hash.
         */
        override fun hashCode(): Int = ((minimumSamplesOfVoice * 31 + voiceWindowSizeSamples) * 31 + minimumSamplesOfSilence) * 31 + silenceWindowSizeSamples

        override fun toString(): String = "VoiceSegmentationConfiguration(minimumSamplesOfVoice=$minimumSamplesOfVoice, voiceWindowSizeSamples=$voiceWindowSizeSamples, minimumSamplesOfSilence=$minimumSamplesOfSilence, silenceWindowSizeSamples=$silenceWindowSizeSamples)"
    }

    class SpeakerIdConfiguration(val lowSidThresholdForHighEmotion: Float,
                                 val mediumSidThresholdForMediumEmotion: Float,
                                 val highSidThresholdForLowEmotion: Float,
                                 val lowEmotionActivationLowerBound: Float,
                                 val lowEmotionActivationUpperBound: Float,
                                 val lowEmotionValenceLowerBound: Float,
                                 val lowEmotionValenceUpperBound: Float,
                                 val mediumEmotionActivationLowerBound: Float,
                                 val mediumEmotionActivationUpperBound: Float,
                                 val mediumEmotionValenceLowerBound: Float,
                                 val mediumEmotionValenceUpperBound: Float) {
        /**
         * Compares all eleven Floats with compareTo rather than ==, and every field must match for
         * the result to be true.
         */
        override fun equals(other: Any?): Boolean = (this === other) ||
                (other is SpeakerIdConfiguration &&
                this.lowSidThresholdForHighEmotion.compareTo(other.lowSidThresholdForHighEmotion) == 0 &&
                this.mediumSidThresholdForMediumEmotion.compareTo(other.mediumSidThresholdForMediumEmotion) == 0 &&
                this.highSidThresholdForLowEmotion.compareTo(other.highSidThresholdForLowEmotion) == 0 &&
                this.lowEmotionActivationLowerBound.compareTo(other.lowEmotionActivationLowerBound) == 0 &&
                this.lowEmotionActivationUpperBound.compareTo(other.lowEmotionActivationUpperBound) == 0 &&
                this.lowEmotionValenceLowerBound.compareTo(other.lowEmotionValenceLowerBound) == 0 &&
                this.lowEmotionValenceUpperBound.compareTo(other.lowEmotionValenceUpperBound) == 0 &&
                this.mediumEmotionActivationLowerBound.compareTo(other.mediumEmotionActivationLowerBound) == 0 &&
                this.mediumEmotionActivationUpperBound.compareTo(other.mediumEmotionActivationUpperBound) == 0 &&
                this.mediumEmotionValenceLowerBound.compareTo(other.mediumEmotionValenceLowerBound) == 0 &&
                this.mediumEmotionValenceUpperBound.compareTo(other.mediumEmotionValenceUpperBound) == 0)

        /**
         * Starts from the first field's Float hashCode and multiplies by 31 before adding each
         * next field; this list must stay in step with equals when fields change.
         */
        override fun hashCode(): Int {
            var result = lowSidThresholdForHighEmotion.hashCode()
            result = result * 31 + mediumSidThresholdForMediumEmotion.hashCode()
            result = result * 31 + highSidThresholdForLowEmotion.hashCode()
            result = result * 31 + lowEmotionActivationLowerBound.hashCode()
            result = result * 31 + lowEmotionActivationUpperBound.hashCode()
            result = result * 31 + lowEmotionValenceLowerBound.hashCode()
            result = result * 31 + lowEmotionValenceUpperBound.hashCode()
            result = result * 31 + mediumEmotionActivationLowerBound.hashCode()
            result = result * 31 + mediumEmotionActivationUpperBound.hashCode()
            result = result * 31 + mediumEmotionValenceLowerBound.hashCode()
            result = result * 31 + mediumEmotionValenceUpperBound.hashCode()
            return result
        }

        override fun toString(): String = "SpeakerIdConfiguration(lowSidThresholdForHighEmotion=$lowSidThresholdForHighEmotion, mediumSidThresholdForMediumEmotion=$mediumSidThresholdForMediumEmotion, highSidThresholdForLowEmotion=$highSidThresholdForLowEmotion, lowEmotionActivationLowerBound=$lowEmotionActivationLowerBound, lowEmotionActivationUpperBound=$lowEmotionActivationUpperBound, lowEmotionValenceLowerBound=$lowEmotionValenceLowerBound, lowEmotionValenceUpperBound=$lowEmotionValenceUpperBound, mediumEmotionActivationLowerBound=$mediumEmotionActivationLowerBound, mediumEmotionActivationUpperBound=$mediumEmotionActivationUpperBound, mediumEmotionValenceLowerBound=$mediumEmotionValenceLowerBound, mediumEmotionValenceUpperBound=$mediumEmotionValenceUpperBound)"
    }

    /**
     * Because the class is sealed, a when over it can be exhaustive with Enabled and Disabled.
     * Neither subclass overrides equals, so two separately built instances, even two Disabled
     * ones, are not equal.
     */
    sealed class JournalConfiguration {
        /**
         * instanceId may be null, while artifactDirectoryPath must always be given.
         */
        class Enabled(val artifactDirectoryPath: String, val instanceId: String?): JournalConfiguration()
        class Disabled: JournalConfiguration()
    }
}
