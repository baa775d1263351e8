/*
 * Rejects a publish once the publisher is closed, and otherwise hands the block to
 * syncDataBlockUploader. Failures go to result rather than being thrown.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.utility.CloseableState
import kotlinx.coroutines.CompletableDeferred

internal suspend fun InstrumentedSyncDataBlockPublisher.publishTimedSuccessRate(
    result: CompletableDeferred<Unit>,
    syncDataBlock: SyncDataBlock
) {
    try {
        // Reading into a local lets the smart cast to Close hold.
        val state = availabilityState
        if (state is CloseableState.Close) {
            // A null cause, or a cause that is not a ClosedPublisherReason, maps to Unknown.
            val publisherReason = state.cause as? ClosedPublisherReason ?: ClosedPublisherReason.Unknown
            throw PublishSyncDataBlocksException.ClosedPublisherState("Publisher is closed", publisherReason)
        }

        logger.info(
            "Publishing SyncDataBlock with type ${syncDataBlock.dataBlockType} " +
                "and id ${syncDataBlock.dataBlockId} to SyncDataUploader"
        )

        syncDataBlockUploader.publish(syncDataBlock)

        result.complete(Unit)
    } catch (exception: Exception) {
        result.completeExceptionally(exception)
    }
}
