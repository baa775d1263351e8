/*
 * Combines a voice activity and an embedding activity, either of which may be null, into a value
 * compared on both fields.
 */
package com.amazon.tonesdk.model

class EmbeddingCreationActivity(val voiceActivity: VoiceActivity?, val embeddingActivity: EmbeddingActivity?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmbeddingCreationActivity) return false

        if (voiceActivity != other.voiceActivity) return false
        if (embeddingActivity != other.embeddingActivity) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes to 0 through Kotlin's nullable hashCode extension. Enum hashes are
        // identity-based, so they can differ between runs.
        var result = voiceActivity.hashCode()
        result = 31 * result + embeddingActivity.hashCode()
        return result
    }

    override fun toString(): String {
        return "EmbeddingCreationActivity(voiceActivity=$voiceActivity, embeddingActivity=$embeddingActivity)"
    }
}
