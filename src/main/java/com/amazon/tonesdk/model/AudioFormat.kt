/*
 * Holds four integer audio parameters with value semantics. Two formats are equal when all four
 * fields match, and the hash chains them in declaration order with multiplier 31.
 */
package com.amazon.tonesdk.model

class AudioFormat(val sampleRate: Int, val encoding: Int, val channelIndex: Int, val channelCount: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioFormat) return false

        if (sampleRate != other.sampleRate) return false
        if (encoding != other.encoding) return false
        if (channelIndex != other.channelIndex) return false
        if (channelCount != other.channelCount) return false

        return true
    }

    override fun hashCode(): Int {
        // With sample rate 16000, encoding 2, channel index 0 and channel count 1, this gives
        // ((16000*31+2)*31+0)*31+1 = 476657923. Int overflow wraps silently.
        var result = sampleRate
        result = 31 * result + encoding
        result = 31 * result + channelIndex
        result = 31 * result + channelCount
        return result
    }

    override fun toString(): String {
        return "AudioFormat(sampleRate=$sampleRate, encoding=$encoding, channelIndex=$channelIndex, channelCount=$channelCount)"
    }
}
