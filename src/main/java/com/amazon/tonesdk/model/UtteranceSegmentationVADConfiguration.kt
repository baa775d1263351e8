/*
 * Model location, confidence threshold and optional normalization for utterance segmentation voice
 * detection.
 */
package com.amazon.tonesdk.model

data class UtteranceSegmentationVADConfiguration(
    val modelLocation: String?,
    val confidenceThreshold: Float,
    val normalizationConfig: NormalizationConfiguration?
)
