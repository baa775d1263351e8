package com.amazon.wellness.connectivity.sync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.halo.ingestion.schema.grpc.DataBlockType
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

/**
 * An implementation of [SyncDataBlockUploader] that logs each [SyncDataBlock] it is given and records metrics for it
 */
class SyncUploader(logger: Logger, metrics: Metrics) : SyncDataBlockUploader {

    /**
     * The scope and the metrics share SyncUploaderMetrics.SERVICE_NAME, so log lines and metrics
     * for this uploader group under one name.
     */
    private val logger: PlainLogger = ScopedLogger(logger, "Sync", SyncUploaderMetrics.SERVICE_NAME)
    private val metrics = ServiceMetrics(metrics, SyncUploaderMetrics.SERVICE_NAME)

    override suspend fun publish(syncDataBlock: SyncDataBlock) {
        // Wrapping the log call makes each publish count both as "Publish" and as
        // "Publish.<type>", so totals and per-type figures come from one call.
        metrics.decoratedOperation(SyncUploaderMetrics.MethodName.PUBLISH, syncDataBlock.dataBlockType) {
            logger.info("Publishing data block with type: ${syncDataBlock.dataBlockType} and id: ${syncDataBlock.dataBlockId}")
        }
    }

    suspend fun close(syncDataBlockType: DataBlockType) {
        metrics.decoratedOperation(SyncUploaderMetrics.MethodName.CLOSE, syncDataBlockType) {
            logger.info("Closing data block with type: $syncDataBlockType")
        }
    }
}

// Records the operation under its plain name and again under "<name>.<data block type>"
private inline fun <T> ServiceMetrics.decoratedOperation(methodName: String, syncDataBlockType: DataBlockType, block: MetricEvent.() -> T): T =
    decoratedOperation(methodName) {
        // The inner name joins with a dot, e.g. "Close" and type X give "Close.X"; the outer
        // plain-name operation encloses it.
        decoratedOperation((methodName + "." + syncDataBlockType)) {
            block()
        }
    }

// Records the operation's outcome and duration under its name, with the event as the block's receiver
private inline fun <T> ServiceMetrics.decoratedOperation(methodName: String, block: MetricEvent.() -> T): T =
    decorate(methodName) { it.block() }
