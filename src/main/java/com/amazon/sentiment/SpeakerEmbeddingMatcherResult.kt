package com.amazon.sentiment

/**
 * Result of matching a speaker embedding: whether it matched, its score and the threshold used.
 * */
data class SpeakerEmbeddingMatcherResult(val isMatch: Boolean, var speakerIdScore: Float, var embeddingMatchThreshold: Float)
