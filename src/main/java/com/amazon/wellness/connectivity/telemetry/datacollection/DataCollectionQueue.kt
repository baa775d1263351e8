/*
 * Builds the local queue that holds data collected from the accessory until it is pushed to the
 * cloud. create returns a per-user container whose factory lambda calls queueFactory, which builds
 * an SQLite-backed queue with service metrics, the shared serializer and one item per push.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

import android.content.Context
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.datapipeline.BatchSize
import com.amazon.wellness.datapipeline.JacksonQueueMessageSerializer
import com.amazon.wellness.datapipeline.QueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueHandler
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.createQueue
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.fasterxml.jackson.core.type.TypeReference

object DataCollectionQueue {
    const val queueName = "CollectedAccessoryDataQueue"

    private const val metricsServiceName = "AxleDataCollectionPipeline"

    /**
     * Built on first use; the anonymous TypeReference subclass keeps the full generic type for
     * Jackson at runtime, which a plain class literal would lose.
     */
    private val collectedDataSerializer: JacksonQueueMessageSerializer<CollectedAccessoryData> by lazy {
        JacksonQueueMessageSerializer(object :
            TypeReference<QueueMessageContainer<CollectedAccessoryData>>() {})
    }

    // The amount of items in a single push to the cloud.
    private const val putRecordBatchSize = 1

    /**
     * Takes the Context from the container's lambda and the metricsFactory captured in create.
     */
    internal fun queueFactory(context: Context, metricsFactory: Metrics): QueueHandler<CollectedAccessoryData> {
        return createQueue(
            QueueActorConfiguration.SQLiteQueueActorConfiguration(
                queueName,
                ServiceMetrics(metricsFactory, metricsServiceName),
                collectedDataSerializer,
                BatchSize.StaticAmount(putRecordBatchSize),
            ),
            context
        )
    }

    /**
     * Create a user-bound queue for writing collected data from the accessory
     */
    fun create(context: Context, metricsFactory: Metrics, logger: Logger): UserBoundQueueContainer<CollectedAccessoryData> {
        // queueName names both this container and the queue it wraps.
        return UserBoundQueueContainer(
            containerName = queueName,
            context = context,
            logger = logger,
            metricsFactory = metricsFactory,
            queueFactoryFn = { queueFactory(it, metricsFactory) }
        )
    }
}
