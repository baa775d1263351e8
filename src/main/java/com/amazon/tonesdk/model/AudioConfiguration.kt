/*
 * Pairs an optional audio format with an optional audio source, and two configurations are equal
 * when both parts are equal.
 */
package com.amazon.tonesdk.model

class AudioConfiguration(
    val format: AudioFormat?,
    private val source: AudioSource?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioConfiguration) return false

        if (format != other.format) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode extension gives 0 for a null format or source, so no explicit
        // null check is needed.
        var result = format.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioConfiguration(format=$format, source=$source)"
    }
}
