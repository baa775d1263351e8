/*
 * Satisfies LastSyncMetadataStore without keeping anything: writes and deletes do nothing, and
 * reads always return null.
 */
package com.amazon.wellness.connectivity.fitnessData

/**
 * The [LastSyncMetadataStore] implementation that discards all the data.
 */
internal object BlackHoleLastSyncMetadatastore : LastSyncMetadataStore {
    override suspend fun putLastSyncMetadata(personId: String, syncMetadata: String) {

    }

    override suspend fun deleteAllLastSyncMetadata() {

    }

    override suspend fun getLastSyncMetadata(personId: String): String? {
        return null
    }
}
