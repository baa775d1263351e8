/*
 * Reads the sync schedule cached from the local down-channel for the signed-in person and turns it
 * into the next sync interval, while also tracking down-channel processing state. State changes
 * run through one actor that applies queued transform functions one at a time to a single handler
 * state, so startProcessing and getState never interleave. getNextSyncInterval calls
 * getSyncScheduleData, which checks the person id, reads the cache and parses the JSON payload;
 * any schedule error becomes an empty interval. close stops the actor, after which sends to it
 * throw.
 */
package com.amazon.wellness.connectivity.smartSync

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.DownChannelDataSubscriber
import com.amazon.wellness.connectivity.downchannel.DownChannelDataSubscriberContext
import com.amazon.wellness.connectivity.downchannel.DownChannelNotificationHistory
import com.amazon.wellness.connectivity.downchannel.reportDownChannelEvents
import com.amazon.wellness.connectivity.downchannel.storage.Destination
import com.amazon.wellness.connectivity.downchannel.storage.DestinationDomainDownChannelCache
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelPayload
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.metrics.DownChannelMetricsOrchestrator
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.utility.getPersonIdSafely
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.Closeable
import java.util.UUID

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

class DownChannelNextSyncIntervalProvider
/**
 * @param cache                The [DestinationDomainDownChannelCache] for this handler - DownChannelDataDX for down-channels destined for
 * Local
 * @param authentication       [Authentication] for [NextSyncIntervalProvider]. The callback cannot be initiated without proper
 * authentication
 * @param metrics              [Metrics] to record metrics
 * @param logger               platform [Logger]
 * @param timeSinceMidnightProvider callback to obtain time since midnight in milliseconds. Used to construct [NextSyncInterval]
 */(
    private val cache: DestinationDomainDownChannelCache,
    private val authentication: Authentication,
    metrics: Metrics,
    logger: Logger,
    private val downChannelMetricsOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    private val timeSinceMidnightProvider: (Long) -> Long = ::getTimeSinceMidnight
) : DownChannelDataSubscriber, NextSyncIntervalProvider, Closeable {

    init {
        // Construction fails with IllegalArgumentException unless the cache is the Local
        // destination cache.
        require(Destination.Local == cache.destination) {
            "The destination for this handler must be identical to the destination for the local down-channel cache. cacheDestination: ${cache.destination}"
        }
    }

    // Passed to reportDownChannelEvents so that reported events name this subscriber.
    override val subscriberTag = "SyncSchedule"

    /**
     * A state actor used to serialize the various interactions with down-channel and never process two different state changes at the same time.
     */
    private val stateActor = GlobalScope.actor<suspend (LocalDownChannelHandlerState) -> LocalDownChannelHandlerState>(
        context = Dispatchers.Default,
        capacity = Channel.UNLIMITED
    ) {
        // This state exists only inside the actor coroutine, so only the transformers, one after
        // another, read or replace it.
        var handlerState: LocalDownChannelHandlerState = LocalDownChannelHandlerState(
            ProcessorState.NotStarted(),
            DownChannelNotificationHistory()
        )
        // The loop ends when close() closes the channel. Each transformer's return value becomes
        // the state the next one sees.
        for (stateTransformer: suspend (LocalDownChannelHandlerState) -> LocalDownChannelHandlerState in channel) {
            handlerState = stateTransformer(handlerState)
        }
    }

    // This property shadows the constructor's logger parameter, so the rest of the class logs
    // through the scoped wrapper.
    private val logger: PlainLogger =
        ScopedLogger(
            delegate = logger,
            scopeTag = LOG_TAG,
            scopePrefix = SCOPED_PREFIX
        )

    private val serviceMetrics: ServiceMetrics = ServiceMetrics(metrics, SERVICE_NAME)

    override suspend fun startProcessing(context: DownChannelDataSubscriberContext) {
        // Unlimited capacity means this send does not wait for earlier transformers to finish; the
        // change is applied later, in queue order.
        stateActor.send { oldState ->
            logger.info("Callback to start processing queue invoked")

            val notificationHistory = oldState.notificationHistory

            // The context goes into the history before reportDownChannelEvents runs, so the report
            // includes this notification.
            notificationHistory.addContext(context)

            // A Completed context pauses processing. Any other context starts a run with a fresh
            // random execution id.
            val processorState = when (context) {
                is DownChannelDataSubscriberContext.Completed -> {
                    ProcessorState.Paused()
                }
                else -> {
                    ProcessorState.Started(
                        executionId = UUID.randomUUID().toString(),
                        context = context
                    )
                }
            }

            // Only the processor state and the reported history change; other fields of the old
            // state are copied as they are.
            oldState.copy(
                processorState = processorState,
                notificationHistory = reportDownChannelEvents(
                    notificationHistory = notificationHistory,
                    downChannelMetricsOrchestrator = downChannelMetricsOrchestrator,
                    logger = logger,
                    subscriberTag = subscriberTag
                )
            )
        }
    }

    override suspend fun pauseProcessing() {
        // Intentionally a no-op for the local down-channel.
    }

    override fun close() {
        // Transformers already queued are still applied before the loop ends.
        stateActor.close()
    }

    internal object MethodName {
        /**
         * Used as the metric name in getNextSyncInterval.
         */
        const val GET_NEXT_SYNC_INTERVAL = "getNextSyncInterval"
    }

    override suspend fun getState(): ProcessorState<DownChannelDataSubscriberContext> {
        // The deferred carries the state out of the actor back to the caller.
        val completableProcessorState = CompletableDeferred<ProcessorState<DownChannelDataSubscriberContext>>()

        stateActor.send { handlerState ->
            completableProcessorState.complete(handlerState.processorState)
            // The state is returned unchanged, so a read never alters it.
            handlerState
        }

        // Suspends until the actor reaches this transformer, so the result reflects every change
        // queued before it.
        return completableProcessorState.await()
    }

    /**
     * Gets sync schedule data from the cache
     *
     * @return [SyncSchedules]
     */
    @Throws(LocalDownChannelSyncScheduleException::class)
    internal suspend fun getSyncScheduleData(): SyncSchedules? {
        // With no person id, the cache is never read and InvalidPersonId is thrown.
        val personId = authentication.getPersonIdSafely(logger)
            ?: throw LocalDownChannelSyncScheduleException.InvalidPersonId(message = "Cannot verify person id")

        return try {
            // An empty cache gives null rather than an error, and the caller turns that into an
            // empty interval.
            when (val data = cache.getLastSyncedData(personId)) {
                null -> {
                    logger.debug("Data from cache is empty")
                    null
                }
                else -> {
                    // Only JsonResponse payloads are accepted; any other payload type throws
                    // InvalidDownChannelPayload.
                    when (val jsonResponse = data.payload as? DownChannelPayload.JsonResponse) {
                        null -> {
                            throw LocalDownChannelSyncScheduleException.InvalidDownChannelPayload(
                                message = "Invalid payload type for the sync schedule"
                            )
                        }
                        else -> {
                            try {
                                // A new Gson instance parses the cached JSON string into
                                // SyncSchedules on each call.
                                Gson().fromJson(jsonResponse.data, SyncSchedules::class.java)
                            } catch (e: JsonSyntaxException) {
                                throw LocalDownChannelSyncScheduleException.InvalidDownChannelPayload(
                                    message = "Cannot deserialize down channel payload to sync schedules"
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: DownChannelDataStoreException) {
            // Only store failures are wrapped here. The payload exceptions thrown inside the try
            // are not DownChannelDataStoreException, so they pass through unchanged.
            throw LocalDownChannelSyncScheduleException.DataStoreException(message = "Error thrown when fetching data from cache")
        }
    }

    override suspend fun getNextSyncInterval(accessory: Accessory, syncStartTimeEpochMillis: Long): NextSyncInterval {
        // The whole request runs inside the metrics decoration, and its metric event is handed on
        // to the schedule calculation.
        return serviceMetrics.preciselyDecorate(MethodName.GET_NEXT_SYNC_INTERVAL) { metricEvent ->
            logger.debug("Received ${MethodName.GET_NEXT_SYNC_INTERVAL} request from connectivity next sync interval provider")
            // Every LocalDownChannelSyncScheduleException (bad person id, bad payload or store
            // failure) is logged and treated like an empty cache.
            val syncSchedules = try {
                getSyncScheduleData()
            } catch (e: LocalDownChannelSyncScheduleException) {
                // Return empty sync interval since getSyncScheduleData throw error
                logger.debug("Return empty sync interval since getSyncScheduleData throw exception: $e")
                null
            }

            // The calculation runs only when a schedule list is present. If that step returns
            // null, or no schedule was found, the result is a null interval with
            // inSmartScheduledSyncWindow false.
            syncSchedules?.takeIf { it.syncSchedules != null }?.getNextSyncInterval(
                syncStartTimeEpochMillis = syncStartTimeEpochMillis,
                logger = logger,
                metrics = metricEvent,
                timeSinceMidnightProvider = timeSinceMidnightProvider
            ) ?: NextSyncInterval(
                nextSyncIntervalMillis = null,
                inSmartScheduledSyncWindow = false
            )
        }
    }

    private companion object {
        private const val SCOPED_PREFIX = "DownChannelNextSyncIntervalProvider"
        private const val LOG_TAG = "NextSyncIntervalProvider"
        /**
         * Metrics are reported under the same name that prefixes log lines.
         */
        private const val SERVICE_NAME = SCOPED_PREFIX
    }
}
