/*
 * Model location and optional normalization settings for tone prediction.
 */
package com.amazon.tonesdk.model

data class TonePredictorConfiguration(
    val modelLocation: String?,
    val normalizationConfig: NormalizationConfiguration?)
