/*
 * Holds one speaker embedding as a float vector, which may be null.
 */
package com.amazon.tonesdk.model

data class SpeakerEmbedding(
    val rawEmbedding: FloatArray?
)
