package com.amazon.wellness.connectivity.sync

import com.amazon.halo.ingestion.schema.grpc.DataBlockType
import com.amazon.wellness.connectivity.sync.SyncDataBlockInitializationException.BlockTooLargeException

/**
 * Representation of a sync data block
 *
 * @property dataBlockId             Unique data block identifier
 * @property dataBlockType           Data block type
 * @property dataBlockVersion        Data block versioning in case data block parsing changes
 * @property dataBlock               ByteArray storing data associated with data block type
 */
data class SyncDataBlock(
    val dataBlockId: String,
    val dataBlockType: DataBlockType,
    val dataBlockVersion: UInt,
    val dataBlock: ByteArray,
) {
    /**
     * Only the array length is checked, so an empty block passes. A block of exactly 4_194_304
     * bytes is accepted, and 4_194_305 fails.
     */
    init {
        require(dataBlock.size <= MAX_DATA_BLOCK_SIZE_BYTES) {
            // Throwing inside the lazy message makes the failure a BlockTooLargeException rather
            // than the IllegalArgumentException that require would otherwise raise.
            throw BlockTooLargeException(dataBlock.size, MAX_DATA_BLOCK_SIZE_BYTES,
                "Received ${dataBlock.size} bytes, " +
                "but required no more than $MAX_DATA_BLOCK_SIZE_BYTES bytes"
            )
        }
    }

    companion object {
        /**
         * Maximum size in bytes that a data block can be.
         */
        internal const val MAX_DATA_BLOCK_SIZE_BYTES = 4_194_304 // 4 * 1024^2
    }
}
