package com.amazon.wellness.connectivity.telemetry.operational

import android.content.Context
import android.os.Build
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.fitnessData.OkHttpGzipInterceptor
import com.amazon.wellness.connectivity.fitnessData.OkHttpMetricsEventListener
import com.amazon.wellness.connectivity.fitnessData.OkHttpRetryInterceptor
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.telemetry.MetricType
import com.amazon.wellness.connectivity.telemetry.OkHttpTelemetryServiceClient
import com.amazon.wellness.connectivity.telemetry.TelemetryType
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.actor
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Protocol

/**
 * A class for asynchronously recording firmware metrics to the database
 * with the responsibility of which user these metrics belong to.
 *
 * The actor model of coroutines is used to
 *    1) Ensure linear execution (tasks will not interleave)
 *    2) Ease synchronization across multiple potentially data-altering, concurrent operations
 *
 * @property firmwareMetricsQueueContainer the DB for responsible for storing metrics, bound to a specific user.
 * @property coroutineContext the coroutine context to perform tasks on
 */
class FirmwareTelemetryRecorder internal constructor(
    private val firmwareMetricsQueueContainer: UserBoundQueueContainer<FirmwareMetric>,
    internal val firmwareTelemetryUploader: FirmwareTelemetryUploader,
    internal val debounceTimeMillis: Long = DEBOUNCE_TIME_MILLIS,
    private val traceIdBatchSize: Int = TRACE_ID_BATCH_SIZE,
    // Defaults to generating one trace ID per trace ID batch, but the caller can
    // define a static trace ID to use across all uploads if desired
    internal val randomUUID: () -> String = { UUID.randomUUID().toString() },
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : AccessoryTelemetryRecorder {
    // Holds the pending delayed upload. It is only read or replaced inside doLinearly, so those
    // accesses happen one at a time.
    internal var debounceJob: Job? = null

    companion object {
        /**
         * An upload starts 4 seconds after the last recorded metric.
         */
        private val DEBOUNCE_TIME_MILLIS = TimeUnit.SECONDS.toMillis(4)
        /**
         * A new trace ID is drawn after every 1000 metrics.
         */
        private const val TRACE_ID_BATCH_SIZE = 1000

        /**
         * Creates an FirmwareTelemetryRecorder with the necessary boilerplate setup included
         *
         * @param applicationContext the current context of the app overall (not to be confused with a coroutine context)
         * @param metrics a Metrics instance
         * @param logger a Logger instance
         * @param authentication an Authentication instance
         * @param buildInfo a Build information instance
         *
         * @return the AccessoryTelemetryRecorder class for Firmware telemetry collection
         */
        fun create(
            applicationContext: Context,
            metrics: Metrics,
            logger: Logger,
            authentication: Authentication,
            buildInfo: BuildInfo
        ): AccessoryTelemetryRecorder {
            // We do not record firmware metrics in non-dev environments
            if (buildInfo.isDebugBuild.not()) {
                // Release builds get a recorder that records nothing, so none of the queue, HTTP
                // or uploader objects below are ever built for them.
                return NoOpsTelemetryRecorder(logger)
            }
            val firmwareMetricsQueue = FirmwareMetricsQueue.create(applicationContext, metrics, logger)

            val firmwareTelemetryUploadMetrics = ServiceMetrics(
                metrics,
                "FwTelemetryOrchestrator"
            )
            val syncEventOrchestrator = SyncEventOrchestrator(
                firmwareTelemetryUploadMetrics,
                FirmwareTelemetryStage
            )

            val firmwareTelemetryServiceClientMetrics = ServiceMetrics(
                metrics,
                "FirmwareTelemetryUploader"
            )
            // The HTTP client is limited to HTTP/1.1. The interceptors run in the order they are
            // added, so gzip comes first and then the retry interceptor.
            val httpClient = OkHttpClient.Builder()
                .protocols(mutableListOf(Protocol.HTTP_1_1))
                .eventListenerFactory(OkHttpMetricsEventListener.createFactory(firmwareTelemetryServiceClientMetrics))
                // The gzip interceptor is added before the retry interceptor
                .addInterceptor(OkHttpGzipInterceptor(firmwareTelemetryServiceClientMetrics, logger))
                .addInterceptor(OkHttpRetryInterceptor(firmwareTelemetryServiceClientMetrics, logger))
                .readTimeout(50, TimeUnit.SECONDS)
                .build()

            val telemetryServiceClient = OkHttpTelemetryServiceClient(
                httpClient,
                authentication,
                endpoint = "https://telemetry-api.example/alpha/data",
                logger,
                putRequestSerializer = FirmwareTelemetryPutRequestSerializer
            )

            val firmwareTelemetryUploader = FirmwareTelemetryUploadHandler(
                firmwareMetricsQueue,
                telemetryServiceClient,
                syncEventOrchestrator,
                buildInfo,
                authentication,
                androidPlatformVersion = Build.VERSION.RELEASE,
                metrics,
                logger
            )

            return FirmwareTelemetryRecorder(
                firmwareMetricsQueue,
                firmwareTelemetryUploader
            )
        }
    }

    private var traceIdBatchSizeCounter = 0
    // The first trace ID is drawn when the recorder is built, so it is ready for the first metric.
    private var currentTraceId = randomUUID()
    internal val coroutineScope = CoroutineScope(coroutineContext)
    private val singleThreadedActor = coroutineScope.actor<suspend () -> Unit>(
        context = coroutineContext
    ) {
        // Immediately execute on thread of this coroutine
        for (block in channel) block()
    }

    // Every block is sent to one actor that runs its blocks one after another, so recordMetric
    // calls never interleave and debounceJob and the trace ID counters need no extra locking. The
    // caller suspends until its own block has finished.
    private suspend inline fun <T> doLinearly(crossinline block: suspend () -> T) = CompletableDeferred<T>().also { deferred ->
        singleThreadedActor.send(
            element = {
                try {
                    deferred.complete(block.invoke())
                } catch (err: Exception) {
                    // An exception thrown by the block goes back to the caller through the
                    // deferred instead of escaping inside the actor, where it would end the actor
                    // loop and stop every later recordMetric call.
                    deferred.completeExceptionally(err)
                }
            }
        )
    }.await()

    /**
     * Records the firmware metric and kicks off the underlying sync job with a delay.
     * Each time this function is invoked, the debounce timer is reset.
     *
     * @param metricName the name of the metric to record
     * @param metricValue the value of the metric to record
     * @param metricType the type of metric represented by the data. See [MetricType].
     * @param attributes see [AccessoryAnalyticsAttributes]
     */
    override suspend fun recordMetric(
        metricName: String,
        metricValue: String,
        metricType: MetricType,
        attributes: AccessoryAnalyticsAttributes
    ) {
        doLinearly {
            // Cancelling and joining the previous upload timer before enqueueing is what makes
            // this a debounce: a burst of calls closer together than debounceTimeMillis starts
            // only one upload, scheduled after the last call.
            debounceJob?.cancelAndJoin()

            val timestamp = attributes.timestamp
            val uniqueAttributes = attributes.accessoryDimensionAttributes!!
            val traceId = generateTraceId()
            val firmwareTelemetryMetadata = FirmwareTelemetryMetadata(
                traceId,
                attributes.accessoryName,
                attributes.accessoryType,
                attributes.accessoryIdentifier,
                attributes.accessoryFirmwareVersion
            )

            val metric = FirmwareMetric(
                metadata = firmwareTelemetryMetadata,
                metricName = metricName,
                metricValue = metricValue,
                metricType = metricType,
                timestamp = timestamp,
                // Raw dimensions are stored as given
                metricDimensionAttributes = uniqueAttributes
            )
            // This throws FirmwareMetricsQueueUnavailableError when the container has no queue.
            // The error reaches the caller through doLinearly, and then no metric is stored and no
            // upload is scheduled.
            val queueDriver = getFirmwareMetricsQueueOrThrow()
            queueDriver.enqueue(listOf(metric))

            // The upload runs in its own job outside the actor, so the actor is free for the next
            // recordMetric while the delay runs. A later call cancels this job before its delay
            // ends.
            debounceJob = coroutineScope.launch(coroutineContext) {
                delay(debounceTimeMillis)
                // This stops the upload from starting if the job was cancelled just as the delay
                // finished.
                if (isActive.not()) return@launch
                val syncContext = FirmwareTelemetryUploadContext(
                    traceId = randomUUID(),
                    dataType = TelemetryType.FIRMWARE_METRICS
                )
                firmwareTelemetryUploader.startProcessing(syncContext)
            }
        }
    }

    // WARNING: This method is not thread-safe and must be called within the context of
    // the recorder's coroutineContext.
    // A trace ID is reused for traceIdBatchSize metrics before a new one is generated.
    private fun generateTraceId(): String {
        // The counter starts at zero, so the first call keeps the trace ID made at construction.
        // With a batch size of 1000, calls 1 to 1000 share one ID, and call 1001 resets the
        // counter to 0, draws a new ID and then counts itself as 1.
        if (traceIdBatchSizeCounter != 0 && traceIdBatchSizeCounter % traceIdBatchSize == 0) {
            val newTraceId = randomUUID()
            currentTraceId = newTraceId
            traceIdBatchSizeCounter = 0
        }
        traceIdBatchSizeCounter++

        return currentTraceId
    }

    // WARNING: This method is not thread-safe and must be called within the context of
    // coroutineContext and/or accessed by doLinearly {}
    private suspend fun getFirmwareMetricsQueueOrThrow() =
        firmwareMetricsQueueContainer.getQueue() ?: throw FirmwareMetricsQueueUnavailableError()
}
