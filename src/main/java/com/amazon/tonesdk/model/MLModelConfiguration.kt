/*
 * Bundles five optional model configurations into one immutable value: utterance segmentation VAD,
 * speaker embedding creator VAD, speaker embedding creator, speaker embedding matcher and tone
 * predictor. A field left null stays null, and equality, hashing and the text form treat null as
 * an ordinary value. The tone predictor field is private, so callers can't read it back, but it
 * still takes part in equals, hashCode and toString.
 */
package com.amazon.tonesdk.model

/**
 * Contains ML model configurations that allows client to override existing ML models default parameters.
 *
 * @param utteranceSegmentationVADConfiguration a [UtteranceSegmentationVADConfiguration]
 * @param speakerEmbeddingCreatorVADConfiguration a [SpeakerEmbeddingCreatorVADConfiguration]
 * @param speakerEmbeddingCreatorConfiguration a [SpeakerEmbeddingCreatorConfiguration]
 * @param speakerEmbeddingMatcherConfiguration a [SpeakerEmbeddingMatcherConfiguration]
 * @param tonePredictorConfiguration a [TonePredictorConfiguration]
 */
class MLModelConfiguration(
        val utteranceSegmentationVADConfiguration: UtteranceSegmentationVADConfiguration?,
        val speakerEmbeddingCreatorVADConfiguration: SpeakerEmbeddingCreatorVADConfiguration?,
        val speakerEmbeddingCreatorConfiguration: SpeakerEmbeddingCreatorConfiguration?,
        val speakerEmbeddingMatcherConfiguration: SpeakerEmbeddingMatcherConfiguration?,
        private val tonePredictorConfiguration: TonePredictorConfiguration?
) {
    /**
     * Equal only when all five fields are equal, so the result rests on each configuration type's
     * own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MLModelConfiguration) return false

        if (utteranceSegmentationVADConfiguration != other.utteranceSegmentationVADConfiguration) return false
        if (speakerEmbeddingCreatorVADConfiguration != other.speakerEmbeddingCreatorVADConfiguration) return false
        if (speakerEmbeddingCreatorConfiguration != other.speakerEmbeddingCreatorConfiguration) return false
        if (speakerEmbeddingMatcherConfiguration != other.speakerEmbeddingMatcherConfiguration) return false
        if (tonePredictorConfiguration != other.tonePredictorConfiguration) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0. If every field is null the result is 0, and if only the last field is
        // non-null with hash h, the result is h.
        var result = utteranceSegmentationVADConfiguration?.hashCode() ?: 0
        result = 31 * result + (speakerEmbeddingCreatorVADConfiguration?.hashCode() ?: 0)
        result = 31 * result + (speakerEmbeddingCreatorConfiguration?.hashCode() ?: 0)
        result = 31 * result + (speakerEmbeddingMatcherConfiguration?.hashCode() ?: 0)
        result = 31 * result + (tonePredictorConfiguration?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // String concatenation prints a null field as the text null, for example
        // tonePredictorConfiguration=null.
        return "MLModelConfiguration(" +
                "utteranceSegmentationVADConfiguration=" + utteranceSegmentationVADConfiguration + ", " +
                "speakerEmbeddingCreatorVADConfiguration=" + speakerEmbeddingCreatorVADConfiguration + ", " +
                "speakerEmbeddingCreatorConfiguration=" + speakerEmbeddingCreatorConfiguration + ", " +
                "speakerEmbeddingMatcherConfiguration=" + speakerEmbeddingMatcherConfiguration + ", " +
                "tonePredictorConfiguration=" + tonePredictorConfiguration +
                ")"
    }
}
