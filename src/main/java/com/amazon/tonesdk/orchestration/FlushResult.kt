package com.amazon.tonesdk.orchestration

import kotlin.Pair

/** Represents the result of a flush operation on the enrollment workflow.
 *
 * The enrollment workflow can only ever generate speaker embeddings, so this data class
 * contains the generated embeddings and no other data.
 */
data class FlushResult(
  val speakerEmbeddingOutput: Array<Pair<FloatArray, Boolean>>
)
