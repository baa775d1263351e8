/*
 * Holds the metrics service name and operation names; SyncUploader appends a data block type to an
 * operation name, as in "Publish.<type>".
 */
package com.amazon.wellness.connectivity.sync

internal object SyncUploaderMetrics {
    const val SERVICE_NAME = "SyncUploader"

    object MethodName {
        const val PUBLISH = "Publish"
        const val CLOSE = "Close"
        const val DATA_BLOCKS_BATCH_SIZE = "DataBlocksBatchSize"
        const val DATA_BLOCKS_BATCH_SIZE_BYTES = "DataBlocksBatchSizeBytes"
    }
}
