/*
 * An accessory audio source whose equality and hash depend only on its optional metadata.
 */
package com.amazon.tonesdk.model

class AccessoryAudioSource(private val metadata: AccessoryMetadata?) : AudioSource() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessoryAudioSource) return false

        if (metadata != other.metadata) return false

        return true
    }

    /**
     * Null metadata hashes to 0, and two sources with null metadata are equal.
     */
    override fun hashCode(): Int {
        return metadata?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AccessoryAudioSource(metadata=$metadata)"
    }
}
