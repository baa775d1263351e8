/*
 * Accepts a block into the local pending list syncDataBlocks, which is capped at 100. It announces
 * the outcome on syncDataBlockDurabilityStateEventChannel: a success event after adding, or a
 * failure event before failing result with TooManyPendingDataBlocks.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.SyncDataBlockDurabilityStateEvent
import com.amazon.wellness.connectivity.SyncDataBlockDurabilityStatus
import kotlinx.coroutines.CompletableDeferred

internal suspend fun PointInTimeDataBlockProvider.acceptTimedSuccessRate(
    result: CompletableDeferred<Unit>,
    syncDataBlock: SyncDataBlock
) {
    try {
        // The size is read before adding. With 99 pending, the block is accepted and the count
        // reaches 100; with 100 pending, the block is rejected.
        val pendingCount = syncDataBlocks.size

        logger.info(
            "Accepting SyncDataBlock with type ${syncDataBlock.dataBlockType} " +
                "and id ${syncDataBlock.dataBlockId}"
        )

        // At most 100 blocks may be pending locally
        if (pendingCount >= 100) {
            val failure =
                SyncDataBlockDurabilityStateEvent(
                    syncDataBlock.dataBlockId,
                    SyncDataBlockDurabilityStatus.LocalDurabilityFailure
                )
            // The failure event goes out before the throw, so listeners hear of the rejection even
            // though result fails.
            syncDataBlockDurabilityStateEventChannel.send(failure)

            throw PointInTimeDataBlockProviderError.TooManyPendingDataBlocks(
                pendingCount,
                100
            )
        }

        // The block is added before the success event is sent. If that send throws, the block
        // stays in the list while result fails.
        syncDataBlocks.add(syncDataBlock)

        val success =
            SyncDataBlockDurabilityStateEvent(
                syncDataBlock.dataBlockId,
                SyncDataBlockDurabilityStatus.LocalDurabilitySuccess
            )

        syncDataBlockDurabilityStateEventChannel.send(success)

        result.complete(Unit)
    } catch (exception: Exception) {
        result.completeExceptionally(exception)
    }
}
