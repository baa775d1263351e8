/*
 * Hands every pending block to handleSyncDataBlock with the given publisher, then empties the
 * list. Result reports completion or the first exception.
 */
package com.amazon.wellness.connectivity.sync

import kotlinx.coroutines.CompletableDeferred

internal suspend fun PointInTimeDataBlockProvider.publishSyncDataBlocksTo(
    result: CompletableDeferred<Unit>,
    publisher: SyncDataBlockPublisher
) {
    try {
        syncDataBlocks.forEach { syncDataBlock ->
            handleSyncDataBlock(syncDataBlock, publisher)
        }

        // An exception skips this clear, leaving every block in the list, including those already
        // handled.
        syncDataBlocks.clear()

        result.complete(Unit)
    } catch (exception: Exception) {
        result.completeExceptionally(exception)
    }
}
