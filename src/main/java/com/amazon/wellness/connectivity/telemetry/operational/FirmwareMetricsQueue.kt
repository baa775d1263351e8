/*
 * Builds the persistent queue for firmware metrics. create wraps queue construction in a
 * UserBoundQueueContainer by handing it a factory lambda. When that lambda runs, queueFactory sets
 * up an SQLite-backed queue actor that serializes each FirmwareMetric with Jackson, uses a fixed
 * batch size of 5000 and reports queue metrics under its own service name.
 */
package com.amazon.wellness.connectivity.telemetry.operational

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

public object FirmwareMetricsQueue {
    public const val queueName: String = "FirmwareMetricsQueue"
    public const val BATCH_SIZE: Int = 5000

    private const val metricsServiceName = "AxleFirmwareMetricsPipeline"

    /**
     * Created once on first use and shared by every queue this object builds. The anonymous
     * TypeReference keeps the generic container type available to Jackson at runtime.
     */
    private val firmwareMetricDataSerializer: JacksonQueueMessageSerializer<FirmwareMetric> by lazy {
        JacksonQueueMessageSerializer(object : TypeReference<QueueMessageContainer<FirmwareMetric>>() {})
    }

    /**
     * The returned queue is capped at 150000 messages and gives its processor a 120000 ms timeout.
     */
    internal fun queueFactory(context: Context, metricsFactory: Metrics): QueueHandler<FirmwareMetric> {
        val queueActorConfiguration =
            QueueActorConfiguration.SQLiteQueueActorConfiguration<FirmwareMetric>(
                name = queueName,
                metrics = ServiceMetrics(metricsFactory, metricsServiceName),
                serializer = firmwareMetricDataSerializer,
                batchSize = BatchSize.StaticAmount(amount = BATCH_SIZE),
                processorTimeout = 120_000 /* 120 seconds */,
                maxQueueSize = 150000,
            )

        return createQueue(queueActorConfiguration, context)
    }

    public fun create(
        context: Context,
        metricsFactory: Metrics,
        logger: Logger,
    ): UserBoundQueueContainer<FirmwareMetric> {
        // The factory uses the context the container passes in, while metricsFactory is captured
        // from this call.
        return UserBoundQueueContainer(
            containerName = queueName,
            context = context,
            logger = logger,
            queueFactoryFn = { ctx -> queueFactory(ctx, metricsFactory) },
            metricsFactory = metricsFactory,
        )
    }
}
