/*
 * Carries one utterance's fields: start time, duration, activation and valence with their
 * confidences, optional descriptor and vector lists, and notability values that default to 0 with
 * version "0.0".
 */
package com.amazon.wellness.datapipeline

data class VBMUtteranceItem(
    val startTime: String?,
    val durationMs: Float,
    val activation: Float,
    val valence: Float,
    val descriptors: List<String>?,
    val clusterVector: List<Float>?,
    val descriptorVector: List<Float>?,
    val activationConfidence: Float,
    val valenceConfidence: Float,
    val positivity: Float,
    val energy: Float,
    val pe2DBin: Float,
    val sequence: Float,
    val activationNotability: Float = 0f,
    val valenceNotability: Float = 0f,
    val notabilityVersion: String? = "0.0"
)
