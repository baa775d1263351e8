package com.amazon.tonesdk.orchestration

import kotlin.Pair

/**
 * Represents the result of submitting audio data for processing in the SDK.
 *
 * @property containsVoice Indicates whether the audio segment contains voice activity.
 * @property speakerEmbeddingOutput The speaker embedding output for the audio segment.
 */
data class SubmitResult(
  val containsVoice: Boolean,
  val speakerEmbeddingOutput: Array<Pair<FloatArray, Boolean>>
)
