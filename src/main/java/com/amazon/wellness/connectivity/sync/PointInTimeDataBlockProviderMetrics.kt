package com.amazon.wellness.connectivity.sync

/**
 * Names are shared by callers, so renaming them changes the metric keys already being reported.
 */
object PointInTimeDataBlockProviderMetrics {
    /** The service name for metrics relating to the point-in-time data block provider */
    const val SERVICE_NAME = "PointInTimeDataBlockProvider"

    /** Metric method names */
    object MethodName {
        /** The accepting sync data blocks */
        const val ACCEPT_SYNC_DATA_BLOCK = "AcceptSyncDataBlock"

        /** The publishing sync data blocks */
        const val PUBLISH_SYNC_DATA_BLOCKS = "PublishSyncDataBlocks"
    }
}
