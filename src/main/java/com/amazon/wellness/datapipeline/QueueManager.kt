package com.amazon.wellness.datapipeline

import android.content.Context
import com.amazon.wellness.datapipeline.QueueActorConfiguration.InMemoryQueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueActorConfiguration.SQLiteQueueActorConfiguration
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Container for all queues managed by the data pipeline library.
 */
class QueueManager(context: Context) {

    /**
     * Persisted in SQLite; batches hold at most 100, processing times out after 20 s, and an item
     * gets two attempts.
     */
    val processedFitnessDataQueue = createQueue<ProcessedFitnessData>(
            SQLiteQueueActorConfiguration(
                    name = "ProcessedFitnessDataQueue",
                    serializer = JacksonQueueMessageSerializer(
                            object : TypeReference<QueueMessageContainer<ProcessedFitnessData>>() {}
                    ),
                    batchSize = BatchSize.StaticAmount(100),
                    metrics = createServiceMetrics(context, "QueueActor", MetricOptions(!BuildInfo.current().isReleaseBuild)),
                    processorTimeout = 20_000,
                    maxAttempts = 2
            ),
            context
    )

    /**
     * Held in memory only, so contents are lost with the process; each batch takes every item, and
     * items get a single attempt.
     */
    val syncActivityQueue = createQueue<SyncActivity>(
            InMemoryQueueActorConfiguration(
                    name = "SyncActivityQueue",
                    batchSize = BatchSize.AllItems,
                    metrics = createServiceMetrics(context, "QueueActor", MetricOptions(!BuildInfo.current().isReleaseBuild)),
                    maxAttempts = 1
            ),
            context
    )

    /**
     * Persisted, all items per batch and 500 ms processing timeout; its metrics are created without
     * the build-dependent options the other queues pass.
     */
    internal val dataPipelineDiagnosticsQueue = createQueue<DataPipelineEvent>(
            SQLiteQueueActorConfiguration(
                    name = "DataPipelineDiagnostics",
                    serializer = JacksonQueueMessageSerializer(object :
                            TypeReference<QueueMessageContainer<DataPipelineEvent>>() {}),
                    batchSize = BatchSize.AllItems,
                    metrics = createServiceMetrics(context, "QueueActor"),
                    processorTimeout = 500
            ),
            context
    )
}
