/*
 * Builds the SQLite-backed queue that holds CollectedAccessoryData messages. create wraps the
 * queue in a UserBoundQueueContainer and gives that container a lambda which calls queueFactory
 * with whatever Context it is handed. queueFactory configures the queue actor with the shared
 * queue name, metrics scoped to this pipeline's service name and the lazily built Jackson
 * serializer.
 */
package com.amazon.wellness.connectivity.datacollection

import android.content.Context
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.datapipeline.BatchSize
import com.amazon.wellness.datapipeline.JacksonQueueMessageSerializer
import com.amazon.wellness.datapipeline.QueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.Serializer
import com.amazon.wellness.datapipeline.createQueue
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Defines the queue for the data collection orchestrator
 */
object DataCollectionQueue {

    private const val metricsServiceName = "AxleDataCollectionPipeline"

    const val queueName = "CollectedAccessoryDataQueue"

    /**
     * Built on first use, then reused by every queue this object creates. The anonymous
     * TypeReference subclass keeps the full generic type
     * QueueMessageContainer<CollectedAccessoryData> available to Jackson at runtime despite type
     * erasure.
     */
    private val collectedDataSerializer by lazy {
        JacksonQueueMessageSerializer(object : TypeReference<QueueMessageContainer<CollectedAccessoryData>>() {})
    }

    /**
     * Construct the queue for [CollectedAccessoryData]
     */
    internal fun queueFactory(context: Context, metricsFactory: Metrics): QueueHandler<CollectedAccessoryData> {
        // The cast narrows the serializer to the Serializer type that the configuration expects.
        // StaticAmount(1) fixes the batch size at one message.
        return createQueue(
            QueueActorConfiguration.SQLiteQueueActorConfiguration(
                queueName,
                ServiceMetrics(metricsFactory, metricsServiceName),
                collectedDataSerializer as Serializer<QueueMessageContainer<CollectedAccessoryData>>,
                BatchSize.StaticAmount(1)
            ),
            context
        )
    }

    fun create(context: Context, metricsFactory: Metrics, logger: Logger): UserBoundQueueContainer<CollectedAccessoryData> {
        return UserBoundQueueContainer(
            queueName,
            context,
            logger,
            metricsFactory,
            { ctx -> queueFactory(ctx, metricsFactory) },
        )
    }
}
