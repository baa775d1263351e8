package com.amazon.tonesdk.model

/**
 * The InferenceSession artifact persistence ENABLED / DISABLED setting.
 */
enum class ArtifactPersistenceStatus {
    /**
     * Only ENABLED yields an enabled journal configuration; anything else maps to disabled.
     */
    ENABLED,
    DISABLED
}
