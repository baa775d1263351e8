/*
 * Two-state flag for whether embedding activity is present.
 */
package com.amazon.tonesdk.model

enum class EmbeddingActivity {
    EMBEDDING,
    NO_EMBEDDING
}
