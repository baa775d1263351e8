package com.amazon.wellness.datapipeline

import android.content.Context
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

/**
 * Represents a configuration for the [QueueActor].
 * @param name the name of the actor such as FitnessData or UserMetrics -- names should be unique
 */
sealed class QueueActorConfiguration<T>(
    val name: String,
    val version: Int,
    val metrics: ServiceMetrics,

    /**
     * the strategy to ensure messages are sent together in a batch
     */
    val batchSize: BatchSize = BatchSize.StaticAmount(100),

    /**
     * the timeout in mS for a processing attempt
     */
    val processorTimeout: Int = 5000,

    /**
     * the number of processing attempts before being deemed un-processable
     */
    val maxAttempts: Int = 3,

    /**
     * the max number of items that can be stored in a queue
     */
    val maxQueueSize: Int = 5000,

    /**
     * a function that can be used to determine the size, in bytes, of an item being stored.
     */
    val sizeOfFn: ((T) -> Long)? = null
) {
    /**
     * Represents a configuration for a QueueActor that stores items in memory
     * @param name  the name of the actor such as FitnessData or UserMetrics -- names should be unique
     * @param metrics the ServicesMetrics to use for logging
     * @param batchSize the type of bucket to use for determining when to send a batch of items
     * @param processorTimeout the timeout in mS for a processing attempt
     * @param maxAttempts the number of processing attempts before being deemed un-processable
     * @param maxQueueSize the max number of items that can be stored in a queue
     * @param version the version of the configuration
     */
    class InMemoryQueueActorConfiguration<T> : QueueActorConfiguration<T> {
        /**
         * Every public constructor ends up here. Keeping it private means a caller can only pair a
         * BatchSize kind with a matching sizeOfFn. UpToSize must supply one, while StaticAmount
         * and AllItems always pass null. Defaults are 5000 ms timeout, 3 attempts, 5000 queued
         * items and version 1.
         */
        @Suppress("LongParameterList")
        private constructor(
            name: String,
            metrics: ServiceMetrics,
            batchSize: BatchSize,
            processorTimeout: Int,
            maxAttempts: Int,
            maxQueueSize: Int,
            version: Int,
            sizeOfFn: ((T) -> Long)?
        ) : super(name, version, metrics, batchSize, processorTimeout, maxAttempts, maxQueueSize, sizeOfFn)

        /**
         * Represents a configuration for a QueueActor that stores items in memory and will Bucket items by "sizeOfFn" up to maxBatchSize
         */
        @Suppress("LongParameterList")
        constructor(
            name: String,
            metrics: ServiceMetrics,
            batchSize: BatchSize.UpToSize,
            sizeOfFn: ((T) -> Long),
            processorTimeout: Int = 5000,
            maxAttempts: Int = 3,
            maxQueueSize: Int = 5000,
            version: Int = 1
        ) : this(name, metrics, batchSize, processorTimeout, maxAttempts, maxQueueSize, version, sizeOfFn)

        /**
         * Represents a configuration for a QueueActor that stores items in memory and will Bucket all items together with StaticAmount [batchSize]
         */
        @Suppress("LongParameterList")
        constructor(
            name: String,
            metrics: ServiceMetrics,
            batchSize: BatchSize.StaticAmount = BatchSize.StaticAmount(100),
            processorTimeout: Int = 5000,
            maxAttempts: Int = 3,
            maxQueueSize: Int = 5000,
            version: Int = 1
        ) : this(name, metrics, batchSize, processorTimeout, maxAttempts, maxQueueSize, version, null)

        /**
         * Represents a configuration for a QueueActor that stores items in memory and will Bucket all items together
         */
        @Suppress("LongParameterList")
        constructor(
            name: String,
            metrics: ServiceMetrics,
            batchSize: BatchSize.AllItems,
            processorTimeout: Int = 5000,
            maxAttempts: Int = 3,
            maxQueueSize: Int = 5000,
            version: Int = 1
        ) : this(name, metrics, batchSize, processorTimeout, maxAttempts, maxQueueSize, version, null)
    }

    /**
     * Represents a configuration for a QueueActor that stores items in SQLite
     * @param name  the name of the actor such as FitnessData or UserMetrics -- names should be unique
     * @param metrics the ServicesMetrics to use for logging
     * @param serializer the serializer to use for storing items in the database
     * @param batchSize the type of bucket to use for determining when to send a batch of items
     * @param processorTimeout the timeout in mS for a processing attempt
     * @param maxAttempts the number of processing attempts before being deemed un-processable
     * @param maxQueueSize the max number of items that can be stored in a queue
     * @param version the version of the configuration
     */
    class SQLiteQueueActorConfiguration<T> : QueueActorConfiguration<T> {
        /**
         * Same pairing rule as the in-memory configuration, plus the serializer used to write
         * rows. UpToSize requires sizeOfFn, and the other batch kinds always pass null. Because
         * the public constructors all delegate here, no instance can be built without a
         * serializer.
         */
        @Suppress("LongParameterList")
        private constructor(
            name: String,
            metrics: ServiceMetrics,
            serializer: Serializer<QueueMessageContainer<T>>,
            batchSize: BatchSize,
            processorTimeout: Int,
            maxAttempts: Int,
            maxQueueSize: Int,
            version: Int,
            sizeOfFn: ((T) -> Long)?
        ) : super(name, version, metrics, batchSize, processorTimeout, maxAttempts, maxQueueSize, sizeOfFn) {
            // Assigned in the constructor body because the property is declared without an
            // initializer further down the class. It is a val, so it is set exactly once and
            // cannot be replaced afterwards.
            this.serializer = serializer
        }

        /**
         * Represents a configuration for a QueueActor that stores items in SQLite and will Bucket items by "sizeOfFn" up to maxBatchSize
         */
        @Suppress("LongParameterList")
        constructor(
            name: String,
            metrics: ServiceMetrics,
            serializer: Serializer<QueueMessageContainer<T>>,
            batchSize: BatchSize.UpToSize,
            sizeOfFn: ((T) -> Long),
            processorTimeout: Int = 5000,
            maxAttempts: Int = 3,
            maxQueueSize: Int = 5000,
            version: Int = 1
        ) : this(name, metrics, serializer, batchSize, processorTimeout, maxAttempts, maxQueueSize, version, sizeOfFn)

        /**
         * Represents a configuration for a QueueActor that stores items in SQLite and will Bucket all items together with StaticAmount [batchSize]
         */
        @Suppress("LongParameterList")
        constructor(
            name: String,
            metrics: ServiceMetrics,
            serializer: Serializer<QueueMessageContainer<T>>,
            batchSize: BatchSize.StaticAmount = BatchSize.StaticAmount(100),
            processorTimeout: Int = 5000,
            maxAttempts: Int = 3,
            maxQueueSize: Int = 5000,
            version: Int = 1
        ) : this(name, metrics, serializer, batchSize, processorTimeout, maxAttempts, maxQueueSize, version, null)

        /**
         * Represents a configuration for a QueueActor that stores items in SQLite and will Bucket all items together
         */
        @Suppress("LongParameterList")
        constructor(
            name: String,
            metrics: ServiceMetrics,
            serializer: Serializer<QueueMessageContainer<T>>,
            batchSize: BatchSize.AllItems,
            processorTimeout: Int = 5000,
            maxAttempts: Int = 3,
            maxQueueSize: Int = 5000,
            version: Int = 1
        ) : this(name, metrics, serializer, batchSize, processorTimeout, maxAttempts, maxQueueSize, version, null)

        /**
         * Every item is serialized with this before storage and deserialized with it on recovery.
         * Changing the format without a version bump can make stored rows unreadable.
         */
        val serializer: Serializer<QueueMessageContainer<T>>
    }

    /**
     * Shared helpers that do not depend on a particular configuration instance.
     */
    companion object {

        /**
         * Creates default ServiceMetrics for queue actor
         */
        fun defaultMetrics(context: Context): ServiceMetrics {
            // The flag passed to MetricOptions is true for every non-release build and false for
            // release builds.
            val metricOptions = MetricOptions(!BuildInfo.current().isReleaseBuild)
            // All actors built with these defaults report under the single service name
            // "QueueActor", so the per-actor name does not appear here.
            val metrics = createServiceMetrics(context, "QueueActor", metricOptions)
            // A new ServiceMetrics is created on every call, so callers that want one shared
            // instance should keep the result.
            return metrics
        }
    }
}
