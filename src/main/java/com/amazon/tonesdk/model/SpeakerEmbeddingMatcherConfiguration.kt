/*
 * Settings for matching speaker embeddings: model location, confidence threshold and an optional
 * SpeakerIdConfiguration from the jni WorkflowConfiguration.
 */
package com.amazon.tonesdk.model

import com.amazon.tonesdk.jni.WorkflowConfiguration.SpeakerIdConfiguration

data class SpeakerEmbeddingMatcherConfiguration(
    val modelLocation: String?,
    val confidenceThreshold: Float,
    val speakerIdConfiguration: SpeakerIdConfiguration?

)
