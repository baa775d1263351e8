/*
 * Takes per-sync subscription results from an ingestion backend, persists them into the
 * persistence given at registration, and then notifies the registered subscribers. The expected
 * order is: `register` subscribers, then `onNext` for a traceId, then `onComplete` for that same
 * traceId. `onNext` converts payloads, stores the successful and failed subscription ids per
 * traceId, and deletes then writes each subscription's data. `onComplete` reads those ids, reports
 * sync-stage events, sends Error, NewBatchAvailable and Completed contexts, and clears the traceId
 * entries. Each public method records one metric event with a SuccessRate counter, per-error
 * counters and a Time timer.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelPayload
import com.amazon.wellness.connectivity.fitnessData.SubscriptionDataFormat
import com.amazon.wellness.connectivity.fitnessData.SubscriptionSuccess
import android.os.SystemClock
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.HttpIngestionServiceFitnessDataHandlerMetrics.Method
import com.amazon.wellness.connectivity.downchannel.storage.DestinationDownChannelPersistence
import com.amazon.wellness.connectivity.downchannel.storage.SyncDetails
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.SubscriptionFailure
import com.amazon.wellness.connectivity.fitnessData.SubscriptionResults
import com.amazon.wellness.connectivity.metrics.DownChannelMetricsOrchestrator
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.TimeUnit

private const val LOG_SCOPE_PREFIX = "HttpDDCHandler"

private const val LOG_TAG = "ConnectivityFitnessData"

/**
 * Wraps each value of the `payload` map, keyed by domain key, in the `DownChannelPayload` variant
 * for the format, keeping the keys. For example, Json with {"steps": x} gives {"steps":
 * JsonResponse(x)}. A null payload with a known format yields an empty map, not null.
 */
internal fun SubscriptionSuccess.toDomainKeyPayloads(plainLogger: PlainLogger): Map<String, DownChannelPayload>? =
    when (dataFormat) {
        SubscriptionDataFormat.Rcd -> payload.orEmpty().mapValues { (_, fileData) ->
            DownChannelPayload.ConnectedDeviceRcdBase64(fileData)
        }
        SubscriptionDataFormat.Json -> payload.orEmpty().mapValues { (_, fileData) ->
            DownChannelPayload.JsonResponse(fileData)
        }
        // Null is returned only for an Unknown or absent format, and `onNext` counts that as
        // UnknownSubscriptionPayloadFormat.
        SubscriptionDataFormat.Unknown, null -> {
            plainLogger.info(
                "Unable to translate subscription data format of $dataFormat to DownChannelPayload"
            )
            null
        }
    }

/**
 * Connectivity Fitness Data Ingestion Handler
 *
 * Stores Fitness data received from fitness data sync backend services and notifies [DownChannelDataSubscriber]s corresponding to provided subscriptionIds.
 */
class HttpIngestionServiceFitnessDataHandler(
    logger: Logger,
    metricsFactory: Metrics,
    private val buildInfo: BuildInfo,
    private val downChannelOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    private val syncEventOrchestrator: SyncEventOrchestrator<FitnessSyncStage>,
    private val registry: ConcurrentMap<String, Registered> = ConcurrentHashMap(),
) {

    /**
     * Flattens the subscriptions of every registered entry into a new list at call time.
     * Duplicates across entries are kept, and later registry changes do not affect a returned
     * list.
     */
    internal fun createDownChannelSubscriptions(): List<DownChannelSubscription> {
        val downChannelSubscriptions = mutableListOf<DownChannelSubscription>()
        registry.values.forEach {
            downChannelSubscriptions.addAll(it.downChannelSubscriptions)
        }
        return downChannelSubscriptions
    }

    /**
     * Wraps the injected logger with the tag and scope prefix that appear in this class's log
     * lines.
     */
    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "HttpDDCHandler")

    /**
     * This service name equals `HttpIngestionServiceFitnessDataHandlerMetrics.SERVICE_NAME`, which
     * is also the prefix of every `Method.reportableName()`.
     */
    private val metrics = ServiceMetrics(metricsFactory, "HttpDownChannelResponseHandler")

    /**
     * Written by `onNext` and read and removed by `onComplete` for the same traceId. These are
     * plain maps, not concurrent ones. A second `onNext` with the same traceId replaces the stored
     * set and list instead of merging them.
     */
    private val traceIdToSuccessfulSubscriptionId = mutableMapOf<String, Set<String>>()
    private val traceIdToFailedSubscriptions = mutableMapOf<String, List<SubscriptionFailure>>()

    /**
     * Stores the specified [subscriptionResults] into destination-specific persistence
     *
     * For success results, data is persisted. The successful and failed
     * subscription ids are tracked per traceId so that the associated
     * [DownChannelDataSubscriber]s can be notified in [onComplete].
     */
    suspend fun onNext(
        syncDetails: SyncDetails,
        personId: String,
        subscriptionResults: SubscriptionResults,
    ) {
        // Each public method follows the same metric pattern: it opens one event, records the
        // error name in the catch, rethrows, and in `finally` adds SuccessRate, the error counters
        // and the elapsed time.
        val method = Method.ON_NEXT.reportableName()
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, method)
        val timeUnit = TimeUnit.NANOSECONDS
        val startTime = SystemClock.elapsedRealtimeNanos()
        var errorName: String? = null
        try {
            // For consistency, copy the traceId to local variable before we use it.
            val traceId = subscriptionResults.traceId!!
            // Maps subscriptionId to a map of domainKey to payload.
            var recordKeySubscriptionPayloads = mutableMapOf<String, Map<String, DownChannelPayload>>()
            subscriptionResults.data.orEmpty().forEach { subscriptionData ->
                val destinationKeyPayloads = subscriptionData.toDomainKeyPayloads(logger)
                // Unknown-format entries are counted and left out of the persistence step, but the
                // set built below still includes their ids.
                if (destinationKeyPayloads == null) {
                    recordCounter(method, "UnknownSubscriptionPayloadFormat", 1.0)
                } else {
                    recordCounter(method, "UnknownSubscriptionPayloadFormat", 0.0)
                    val existingPayloads =
                        recordKeySubscriptionPayloads[subscriptionData.subscriptionId!!] ?: mapOf()
                    recordKeySubscriptionPayloads[subscriptionData.subscriptionId!!] =
                        existingPayloads + destinationKeyPayloads
                }
            }

            // Counts distinct subscriptionIds that had a known format, not the raw number of data
            // entries.
            recordCounter(method, "SubscriptionCount", recordKeySubscriptionPayloads.size.toDouble())
            // The traceId maps are filled before persistence runs. Because
            // `processSubscriptionPayloads` never throws on a delete or put failure, `onComplete`
            // still announces a NewBatchAvailable for those ids.
            traceIdToSuccessfulSubscriptionId[traceId] =
                subscriptionResults.data.orEmpty().mapNotNull { it.subscriptionId }.toSet()
            traceIdToFailedSubscriptions[traceId] = subscriptionResults.failedSubscriptions.orEmpty()
            processSubscriptionPayloads(
                personId,
                traceId,
                syncDetails,
                recordKeySubscriptionPayloads,
            )
        } catch (e: Throwable) {
            // The error name is the exception's simple class name, for example
            // Error.IllegalStateException, and becomes both a counter and a SuccessRate-qualified
            // counter.
            errorName = "Error.${e.javaClass.simpleName}"
            throw e
        } finally {
            if (errorName == null) {
                event.addCounter("SuccessRate", 1.0)
            } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(errorName, 1.0)
                event.addCounter(
                    "SuccessRate.$errorName",
                    1.0
                )
            }
            val endTime = SystemClock.elapsedRealtimeNanos()
            // Converts nanoseconds to milliseconds by dividing by `convert(1 ms)`, which is
            // 1,000,000. For example, 2,500,000 ns is recorded as 2.5.
            event.addTimer("Time", (endTime - startTime).toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS))
            metrics.metrics.recordMetric(event, null)
        }
    }

    /**
     * Handles each subscription on its own: it skips unregistered and empty ones, deletes stored
     * data for every domain key, then writes the new payload. Failures are logged and counted but
     * not thrown, so one subscription cannot stop the others.
     */
    private suspend fun processSubscriptionPayloads(
        personId: String,
        traceId: String,
        syncDetails: SyncDetails,
        subscriptionPayloads: Map<String, Map<String, DownChannelPayload>>,
    ) {
        val method = Method.ON_NEXT.reportableName()
        subscriptionPayloads.forEach { (subscriptionId, payload) ->
            val subscriber = registry[subscriptionId]
            // Counters in this loop carry the subscriptionId as the SubscriberTag string, so they
            // can be split per subscriber.
            recordCounter(method, "UnregisteredSubscriptionInPayload", if (subscriber == null) 1.0 else 0.0, subscriptionId)
            if (subscriber == null) {
                logger.warn("[$traceId] SubscriptionId of $subscriptionId does not have corresponding handler")
                return@forEach
            }

            recordCounter(method, "EmptyDownChannelPayload", if (payload.isEmpty()) 1.0 else 0.0, subscriptionId)
            if (payload.isEmpty()) {
                logger.info("[$traceId] Subscription $subscriptionId has empty payload.")
                return@forEach
            }

            // Clear existing person data for every domain key before persisting the new payload
            val canDelete = payload.keys.all { domainKey ->
                try {
                    subscriber.persistence.deleteData(personId, domainKey)
                    recordCounter(method, "DeletePersonDataSuccess", 1.0, subscriptionId)
                    recordCounter(method, "DeletePersonDataSuccess.$domainKey", 1.0, subscriptionId)
                    true
                } catch (e: Exception) {
                    recordCounter(method, "DeletePersonDataSuccess", 0.0, subscriptionId)
                    recordCounter(method, "DeletePersonDataSuccess.$domainKey", 0.0, subscriptionId)
                    logger.error(
                        "[$traceId] Failed to notify down channel subscriber for $subscriptionId because " +
                            "data" +
                            "for person at domain $domainKey could not be deleted. Failed with error: $e"
                    )
                    false
                }
            }
            if (!canDelete) {
                return@forEach
            }

            try {
                // The whole domain-key map is written in one call, together with the traceId and
                // sync details.
                subscriber.persistence.putData(personId, traceId, syncDetails, payload)
                recordCounter(method, "PersistSubscriptionSuccess", 1.0, subscriptionId)
            } catch (e: Exception) {
                recordCounter(method, "PersistSubscriptionSuccess", 0.0, subscriptionId)
                logger.error(
                    "[$traceId] Failed to notify down channel subscriber for $subscriptionId because" +
                        "subscription data could not be written to persistence. Failed with error: $e"
                )
            }
        }
    }

    /**
     * Notifies the registered [DownChannelDataSubscriber]s of failed, newly
     * available and completed subscriptions for the sync identified by [traceId].
     */
    suspend fun onComplete(
        personId: String,
        traceId: String,
        syncDetails: SyncDetails,
    ) {
        // The success and failure sets come only from a preceding `onNext` with the same traceId.
        // Without one, both are empty and the sync is reported as having no subscriptions.
        val method = Method.ON_COMPLETE.reportableName()
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, method)
        val timeUnit = TimeUnit.NANOSECONDS
        val startTime = SystemClock.elapsedRealtimeNanos()
        var errorName: String? = null
        try {
            // Wall-clock time, taken once, so every event reported by this call shares the same
            // timestamp.
            val currentTime = System.currentTimeMillis()

            val failedSubscriptions = traceIdToFailedSubscriptions[traceId] ?: listOf()
            val subscriptionsWithData = traceIdToSuccessfulSubscriptionId[traceId] ?: setOf()

            recordCounter(method, "FailedSubscriptionCount", failedSubscriptions.size.toDouble())
            recordCounter(method, "SuccessfulSubscriptionCount", subscriptionsWithData.size.toDouble())

            // Failed entries with a null subscriptionId are dropped from this set.
            val allSubscriptionIds =
                failedSubscriptions.mapNotNull { it.subscriptionId }.toSet() + subscriptionsWithData

            if (allSubscriptionIds.isEmpty()) {
                // With no subscriptions, only the overall DOWN_CHANNEL stage is reported, as
                // COMPLETE, through the sync orchestrator. No subscriber is notified.
                reportNoSubscriptionsForSync(traceId, syncDetails, currentTime)
                return
            } else {
                // For consistency and immutability, take a copy of the registry at this point in time
                val currentRegistry = registry.toMap()

                // Every id is marked IN_PROGRESS first, including unregistered ones; the next call
                // then marks the unregistered ones FAILED.
                reportInProgressForAllSubscriptionsForSync(
                    traceId,
                    allSubscriptionIds,
                    syncDetails,
                    currentTime
                )

                reportAbandonedSubscribersStatusForSync(
                    traceId,
                    allSubscriptionIds,
                    currentRegistry,
                    syncDetails,
                    currentTime
                )

                // Notify adapter of failed subscriptions.
                failedSubscriptions.forEach { failedSubscription ->
                    val error = DownChannelDataSubscriberContext.Error(
                        traceId = traceId,
                        personId = personId,
                        subscriptionId = failedSubscription.subscriptionId!!,
                        syncDetails = syncDetails,
                        subscriptionResultType = failedSubscription.resultType!!,
                        subscriptionError = failedSubscription.subscriptionError!!
                    )

                    // The `!!` operators require each failed entry to have a subscriptionId,
                    // resultType and subscriptionError; otherwise an NPE skips the remaining
                    // notifications and the cleanup below. Ids missing from the snapshot are
                    // skipped through `?.`.
                    currentRegistry[failedSubscription.subscriptionId]?.handler?.startProcessing(error)
                }

                // Notify adapter of incoming data
                subscriptionsWithData.forEach { subscriptionId ->
                    val newBatch =
                        DownChannelDataSubscriberContext.NewBatchAvailable(
                            traceId,
                            personId,
                            subscriptionId,
                            syncDetails
                        )

                    // These ids come from `onNext`'s data list, including entries whose format was
                    // unknown or whose persistence failed.
                    currentRegistry[subscriptionId]?.handler?.startProcessing(newBatch)
                }

                // Notify adapter that no more is coming
                allSubscriptionIds.forEach { subscriptionId ->
                    val complete =
                        DownChannelDataSubscriberContext.Completed(
                            traceId,
                            personId,
                            subscriptionId,
                            syncDetails
                        )

                    // The order is all Errors first, then all NewBatchAvailable, then a Completed
                    // for every id. An id present in both sets therefore receives Error, then
                    // NewBatchAvailable, then Completed.
                    currentRegistry[subscriptionId]?.handler?.startProcessing(complete)
                }
            }

            // The traceId entries are removed only when every notification succeeded; if a handler
            // throws, they stay in both maps.
            traceIdToFailedSubscriptions.remove(traceId)
            traceIdToSuccessfulSubscriptionId.remove(traceId)
        } catch (e: Throwable) {
            errorName = "Error.${e.javaClass.simpleName}"
            throw e
        } finally {
            if (errorName == null) {
                event.addCounter("SuccessRate", 1.0)
            } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(errorName, 1.0)
                event.addCounter(
                    "SuccessRate.$errorName",
                    1.0
                )
            }
            val endTime = SystemClock.elapsedRealtimeNanos()
            event.addTimer("Time", (endTime - startTime).toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS))
            metrics.metrics.recordMetric(event, null)
        }
    }

    /**
     * Reports at the sync-stage level through `syncEventOrchestrator`, rather than per
     * subscription through `downChannelOrchestrator`.
     */
    private suspend fun reportNoSubscriptionsForSync(
        traceId: String,
        syncDetails: SyncDetails,
        currentTime: Long
    ) {
        syncEventOrchestrator.reportEvent(
            traceId = traceId,
            stage = FitnessSyncStage.DOWN_CHANNEL,
            updatedState = StageState.COMPLETE,
            eventTimeMillis = currentTime,
            syncStartMillis = syncDetails.syncStartTimeMillis
        )
    }

    private suspend fun reportInProgressForAllSubscriptionsForSync(
        traceId: String,
        allSubscriptionIds: Set<String>,
        syncDetails: SyncDetails,
        currentTime: Long
    ) {
        // One event per id, with the subscriptionId used as both the id and the subscriber tag.
        allSubscriptionIds.forEach { subscriptionId ->
            downChannelOrchestrator.reportEvent(
                subscriptionId = subscriptionId,
                subscriberTag = subscriptionId,
                traceId = traceId,
                updatedState = StageState.IN_PROGRESS,
                eventTimeMillis = currentTime,
                syncStartMillis = syncDetails.syncStartTimeMillis
            )
        }
    }

    /**
     * Marks FAILED each id that has no entry in the registry snapshot. Registered ids get no event
     * here.
     */
    private suspend fun reportAbandonedSubscribersStatusForSync(
        traceId: String,
        allSubscriptionIds: Set<String>,
        subscriberRegistry: Map<String, Registered>,
        syncDetails: SyncDetails,
        currentTime: Long
    ) {
        allSubscriptionIds.forEach { subscriptionId ->
            val subscriber = subscriberRegistry[subscriptionId]
            if (subscriber == null) {
                downChannelOrchestrator.reportEvent(
                    subscriptionId = subscriptionId,
                    subscriberTag = subscriptionId,
                    traceId = traceId,
                    updatedState = StageState.FAILED,
                    eventTimeMillis = currentTime,
                    syncStartMillis = syncDetails.syncStartTimeMillis
                )
            }
        }
    }

    /**
     * Register a downchannel data subscriber implementation [handler] that
     * will receive callbacks for the downchannel connection corresponding
     * to the given [subscriptionId].
     */
    fun register(
        subscriptionId: String,
        handler: DownChannelDataSubscriber,
        cache: DestinationDownChannelPersistence,
        downChannelSubscriptions: List<DownChannelSubscription>,
    ) {
        // The validation loops below run in order: id match first, then format. So a mismatched id
        // throws even when a format would also be rejected.
        val method = Method.REGISTER.reportableName()
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, method)
        val timeUnit = TimeUnit.NANOSECONDS
        val startTime = SystemClock.elapsedRealtimeNanos()
        var errorName: String? = null
        try {
            // Every subscription must carry the same subscriptionId; an empty list passes. A
            // mismatch throws and is recorded as an error through the catch.
            for (subscription in downChannelSubscriptions) {
                if (subscriptionId != subscription.subscriptionId) {
                    throw IllegalArgumentException("SubscriptionId must match DownChannelSubscription.subscriptionId")
                }
            }

            // Any subscription other than Protobuf or StoredProcedure aborts the whole
            // registration without changing the registry. Because the `return` is not an
            // exception, `finally` still records SuccessRate 1.0.
            for (subscription in downChannelSubscriptions) {
                when (subscription) {
                    is DownChannelSubscription.ProtobufSubscription -> {
                        continue
                    }
                    is DownChannelSubscription.StoredProcedureSubscription -> {
                        continue
                    }
                    else -> {
                        logger.debug("Unsupported subscription data-format received: ${subscription.dataFormat}. Ignoring registration of handler")
                        recordCounter(method, "InvalidDownChannelSubscription", 1.0)
                        return@register
                    }
                }
            }
            recordCounter(method, "InvalidDownChannelSubscription", 0.0)

            // Registration under an existing subscriptionId is allowed only with the same
            // `subscriberTag`.
            val prior = registry[subscriptionId]

            if (prior != null) {
                // A different tag throws `InvalidSubscriber`, and the existing entry is left
                // unchanged.
                if (prior.handler.subscriberTag != handler.subscriberTag) {
                    recordCounter(method, "InvalidDownChannelSubscriber", 1.0)
                    throw HttpDownChannelFitnessDataHandlerError.InvalidSubscriber(
                        "It it invalid to have same subscriptionId for two subscribers"
                    )
                } else {
                    recordCounter(method, "InvalidDownChannelSubscriber", 0.0)
                    // Adding missing subscriptions
                    val downChannelSubscriptions =
                        prior.downChannelSubscriptions.union(downChannelSubscriptions).toSet()
                    registry[subscriptionId] = Registered(
                        handler,
                        cache,
                        downChannelSubscriptions,
                    )
                }
            } else {
                recordCounter(method, "InvalidDownChannelSubscriber", 0.0)
                // A new id stores the list as a set, so duplicate subscriptions in the argument
                // collapse.
                registry[subscriptionId] = Registered(
                    handler,
                    cache,
                    downChannelSubscriptions.toSet(),
                )
            }
        } catch (e: Throwable) {
            errorName = "Error.${e.javaClass.simpleName}"
            throw e
        } finally {
            if (errorName == null) {
                event.addCounter("SuccessRate", 1.0)
            } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(errorName, 1.0)
                event.addCounter(
                    "SuccessRate.$errorName",
                    1.0
                )
            }
            val endTime = SystemClock.elapsedRealtimeNanos()
            event.addTimer("Time", (endTime - startTime).toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS))
            metrics.metrics.recordMetric(event, null)
        }
    }

    /**
     * Deregister the downchannel data subscriber for a downchannel subscription.
     *
     * @param subscriptionId the subscription to stop receiving callbacks on.
     */
    fun deregister(subscriptionId: String) {
        // Removing an unknown id does nothing. An `onComplete` that has already taken its registry
        // snapshot still notifies the removed subscriber.
        val method = Method.DEREGISTER.reportableName()
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, method)
        val timeUnit = TimeUnit.NANOSECONDS
        val startTime = SystemClock.elapsedRealtimeNanos()
        var errorName: String? = null
        try {
            registry.remove(subscriptionId)
        } catch (e: Throwable) {
            errorName = "Error.${e.javaClass.simpleName}"
            throw e
        } finally {
            if (errorName == null) {
                event.addCounter("SuccessRate", 1.0)
            } else {
                event.addCounter("SuccessRate", 0.0)
                event.addCounter(errorName, 1.0)
                event.addCounter(
                    "SuccessRate.$errorName",
                    1.0
                )
            }
            val endTime = SystemClock.elapsedRealtimeNanos()
            event.addTimer("Time", (endTime - startTime).toDouble() / timeUnit.convert(1, TimeUnit.MILLISECONDS))
            metrics.metrics.recordMetric(event, null)
        }
    }

    /**
     * Creates and records its own separate metric event for a single counter, apart from the
     * method-level event. The `finally` records the event even if adding the counter or the tag
     * throws.
     */
    private fun recordCounter(method: String, counter: String, value: Double, subscriberTag: String? = null) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, method)
        try {
            event.addCounter(counter, value)
            if (subscriberTag != null) {
                event.addString("SubscriberTag", subscriberTag)
            }
        } finally {
            metrics.metrics.recordMetric(event, null)
        }
    }
}
