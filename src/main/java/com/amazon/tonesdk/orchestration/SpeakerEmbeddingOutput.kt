package com.amazon.tonesdk.orchestration

/**
 * One speaker embedding as the native workflow hands it back: the embedding, and whether it is kept as a
 * new embedding of this submit.
 */
typealias SpeakerEmbeddingOutput = Pair<FloatArray, Boolean>
