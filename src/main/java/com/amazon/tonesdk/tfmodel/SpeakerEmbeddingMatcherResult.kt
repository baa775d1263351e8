/*
 * Holds one comparison's outcome: match flag, raw score and applied threshold.
 */
package com.amazon.tonesdk.tfmodel

import com.amazon.sentiment.common.InvokedFromRust

@InvokedFromRust
data class SpeakerEmbeddingMatcherResult(
    private val isMatch: Boolean,
    var speakerIdScore: Float,
    var embeddingMatchThreshold: Float
)
