package com.amazon.wellness.connectivity.fitnessData

/**
 * Store responsible for persisting sync metadata between sync invocations
 */
public interface LastSyncMetadataStore {
    /**
     * Persists sync metadata to store, replacing existing value if one exists.
     *
     * @param personId The identifier of the person that relates to the stored data
     * @param syncMetadata The metadata to be persisted.
     */
    public suspend fun putLastSyncMetadata(
        personId: String,
        syncMetadata: String
    )

    /**
     * Get sync metadata from the store, or null if not present.
     *
     * @param personId The identifier of the person that relates to the stored data
     */
    public suspend fun getLastSyncMetadata(personId: String): String?

    /**
     * Delete all sync metadata from the store.
     */
    public suspend fun deleteAllLastSyncMetadata()
}
