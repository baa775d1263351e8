/*
 * Keeps per-device down-channel state in one actor that applies state-changing lambdas one at a
 * time, so subscriber events and device data requests never touch the state at the same time.
 * startProcessing takes batch, completion and error contexts, records them in the notification
 * history, and notifies the device through the notification channel, with a debounce while already
 * started. The device then calls getFitnessData, which reads the last synced records for the
 * person, skips domains already listed in the continuation token, serializes up to the payload
 * limit and returns a new token. A returned token equal to the request's ends the exchange:
 * tracked events go to the metrics orchestrator and the handler pauses. Any exception inside
 * linearize reports every tracked event as failed and resets the handler to paused with an empty
 * history.
 */
package com.amazon.wellness.connectivity.downchannel

import android.os.SystemClock
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.DeviceDownChannelHandlerMetrics.OutcomeCode
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.connectivity.downchannel.storage.Destination
import com.amazon.wellness.connectivity.downchannel.storage.DestinationDownChannelCache
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.equalTo
import com.amazon.wellness.connectivity.metrics.DownChannelMetricsOrchestrator
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.connectivity.utility.getPersonIdSafely
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.StageState
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import com.google.common.io.BaseEncoding

/**
 * Handler for down-channel data for a particular device.
 *
 * Notifies the device when new down-channel data is available and serves that data when the
 * device requests it.
 */
class DeviceDownChannelHandler(
    val deviceType: String,
    private val accessory: Accessory,
    private val session: AccessorySession,
    private val dataStore: DestinationDownChannelCache,
    private val notificationChannel: SendChannel<Accessory>,
    private val authentication: Authentication,
    private val supportedDomainsProvider: SupportedDomainsProvider,
    metricsFactory: Metrics,
    logger: Logger,
    private val downChannelMetricsOrchestrator:
    DownChannelMetricsOrchestrator<FitnessSyncStage>,
    private val elapsedRealtimeMillis: () -> Long = ElapsedRealtimeSource,
    private val maxFitnessPayloadSizeBytes: Int = 4_096, // Limit sync payloads to 4k
    private val notificationDebounceIntervalMillis: Long = 300_000L // 5 minutes
) : AccessoryFitnessDataDownChannel, DownChannelDataSubscriber, Closeable {
    /**
     * Log lines from this handler go through a scoped wrapper of the supplied logger.
     */
    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "DeviceDownChannelHandler")

    /**
     * Supplies both the metrics factory and the service name used for every metric event created
     * below.
     */
    private val metrics = ServiceMetrics(
        metricsFactory,
        "DeviceDownChannelHandler"
    )

    /**
     * The tag equals the device type, so events reported to the orchestrator are keyed per device
     * type.
     */
    override val subscriberTag: String = deviceType

    /**
     * An actor pipeline for events to be processed serially.
     */
    private val stateActor = GlobalScope.actor<suspend (DownChannelHandlerState) -> DownChannelHandlerState>(
        context = Dispatchers.Default,
        capacity = Channel.UNLIMITED
    ) {
        // Starting state is not started, with an empty history and a last message time of 0, so
        // the first time difference equals the current elapsed realtime.
        var state = DownChannelHandlerState(ProcessorState.NotStarted(), DownChannelNotificationHistory(), 0L)
        // Transforms run in send order and each gets the previous result, so only this loop owns
        // the state; with unlimited capacity a send never waits for the loop.
        for (transform in channel) {
            state = transform(state)
        }
    }

    /**
     * Either failed check throws IllegalArgumentException from the constructor.
     */
    init {
        // Zero is allowed and makes a started handler re-notify on any batch that comes at least 1
        // ms after the last message, because the comparison below is strictly greater.
        require(
            notificationDebounceIntervalMillis >= 0
        ) {
            "Cannot instantiate a DeviceDownChannelHandler with negative debounce interval for " +
                "notifications: $notificationDebounceIntervalMillis"
        }

        // The cache must target a connected device of the same type; any other destination kind
        // makes the safe cast null and fails the check.
        require(deviceType == (dataStore.destination as? Destination.ConnectedDevice)?.deviceType) {
            "The destination for this handler must be identical to the destination for the " +
                "down-channel cache. " +
                "handlerDestination: $deviceType; " +
                "cacheDestination: ${dataStore.destination}"
        }
    }

    override fun close() {
        // Transforms already queued still run before the loop ends; sends after this fail with
        // ClosedSendChannelException.
        stateActor.close()
    }

    // Runs the block on the state actor so that state access is serial, and hands the block's
    // result back to the caller.
    private suspend inline fun <T> linearize(
        crossinline block: suspend (state: DownChannelHandlerState) -> Pair<DownChannelHandlerState, T>
    ): T {
        // Carries the block's value or exception from the actor coroutine back to the suspended
        // caller.
        val deferred = CompletableDeferred<T>()
        stateActor.send {
            try {
                val pair = block(it)
                deferred.complete(pair.second)
                // The pair's first element becomes the actor's next state.
                pair.first
            } catch (throwable: Exception) {
                // The caller's await rethrows this exception.
                deferred.completeExceptionally(throwable)
                // Report every tracked event as failed and reset to a paused state.
                reportAllDownChannelEventsAsFailed(it.notificationHistory)
                // Returning a fresh state instead of rethrowing keeps the actor loop alive after a
                // failure.
                it.copy(
                    processorState = ProcessorState.Paused(),
                    notificationHistory = DownChannelNotificationHistory()
                )
            }
        }
        // Suspends until the actor reaches this transform, so the result reflects every transform
        // queued before it.
        return deferred.await()
    }

    /**
     * Processes down-channel data by notifying the device that there is new data available.
     * While already running, the device is only re-notified after the debounce interval.
     */
    override suspend fun startProcessing(context: DownChannelDataSubscriberContext) {
        // Returns once the transform is queued, without waiting for it to run.
        stateActor.send { currentState ->
            when (context) {
                is DownChannelDataSubscriberContext.NewBatchAvailable -> {
                    logger.debug(
                        "startProcessing to handle down-channel data for $deviceType and sync " +
                            context.traceId
                    )
                    // Read once so the time difference and the stored message time use the same
                    // instant.
                    val currentTimeMillis = elapsedRealtimeMillis()
                    // A new execution ID for every batch; the processor state is replaced even
                    // when no notification is sent.
                    val newProcessorState = ProcessorState.Started<DownChannelDataSubscriberContext>(
                        executionId = UUID.randomUUID().toString(),
                        context = context
                    )

                    // Example: last message at 1,000 ms and now at 400,000 ms gives 399,000, above
                    // the default 300,000, so a started handler re-notifies.
                    val timeSinceLastDeviceMsgMillis =
                        currentTimeMillis - currentState.lastDeviceMessageElapsedTimeMillis
                    val lastDeviceMessageTimeMillis =
                        when (currentState.processorState) {
                            is ProcessorState.Started -> { // Already processing, only re-notify after the debounce interval
                                if (timeSinceLastDeviceMsgMillis > notificationDebounceIntervalMillis) {
                                    notifyDevice(currentState, timeSinceLastDeviceMsgMillis)
                                    currentTimeMillis
                                } else {
                                    logger.info(
                                        "DownChannel handler for $deviceType already running, not notifying the " +
                                            "device of new data"
                                    )

                                    // Since we're not notifying the device, do not update the
                                    // lastDeviceMessageElapsedTimeMillis since it wasn't a message.
                                    currentState.lastDeviceMessageElapsedTimeMillis
                                }
                            }
                            is ProcessorState.NotStarted, is ProcessorState.Paused -> {
                                // Not started and paused handlers notify on every batch, whatever
                                // the debounce.
                                notifyDevice(currentState, timeSinceLastDeviceMsgMillis)
                                currentTimeMillis
                            }
                        }

                    // The batch is recorded before returning, so later Completed or Error contexts
                    // for the same trace and subscription find it in the history.
                    currentState.notificationHistory.addContext(context)
                    // This return leaves the transform, so the history handling below runs only
                    // for Completed and Error contexts.
                    return@send currentState.copy(processorState = newProcessorState,
                        lastDeviceMessageElapsedTimeMillis = lastDeviceMessageTimeMillis)
                }
                is DownChannelDataSubscriberContext.Completed -> {
                    logger.info("DownChannel handler received complete for $deviceType")
                }
                is DownChannelDataSubscriberContext.Error -> {
                    logger.info(
                        "DownChannel handler for $deviceType received an error and will not notify device."
                    )
                }
            }.exhaustive

            // For Completed and Error the processor state and last message time stay as they were.
            val notificationHistory = currentState.notificationHistory
            notificationHistory.addContext(context)
            // When every earlier context for this subscription is an Error and this one is a
            // Completed, FAILED is reported and the entries are removed so later reporting does
            // not report them again.
            if (reportProcessingAllErrorsToMetricsOrchestrator(
                    context,
                    notificationHistory,
                    downChannelMetricsOrchestrator,
                    subscriberTag
                ) && context.subscriptionId != null
            ) {
                notificationHistory.remove(context.traceId, context.subscriptionId!!)
            }
            // A new state object that carries the same history instance changed above.
            DownChannelHandlerState(
                currentState.processorState,
                notificationHistory,
                currentState.lastDeviceMessageElapsedTimeMillis
            )
        }
    }

    /**
     * Runs inside the actor, so while the send to the notification channel suspends, no other
     * transform runs.
     */
    private suspend fun notifyDevice(
        currentState: DownChannelHandlerState,
        millisecondSinceLastDeviceMsg: Long
    ) {
        logger.info(
            "Notifying the device that new down-channel data is available. " +
                "timeSinceLastDeviceMsg: $millisecondSinceLastDeviceMsg ms; " +
                "processorState: ${currentState.processorState}"
        )

        notificationChannel.send(accessory)

        val metricsFactory = metrics.metrics
        val metricEvent = metricsFactory.createMetricEvent(
            metrics.serviceName,
            DeviceDownChannelHandlerMetrics.Method.NOTIFY_DEVICE.operationName(deviceType)
        )
        // The finally records the event even if adding the counter throws.
        try {
            metricEvent.addCounter("NotificationCount", 1.0)
        } finally {
            metricsFactory.recordMetric(metricEvent, null)
        }
    }

    override suspend fun pauseProcessing() {
        // No-op: this handler does not pause on request.
    }

    /**
     * Queued behind pending transforms, so the returned state includes every earlier
     * startProcessing call.
     */
    override suspend fun getState(): ProcessorState<DownChannelDataSubscriberContext> =
        linearize {
            // The state is handed back unchanged.
            it to it.processorState
        }

    /** Provides down channel data to Accessory host through [AccessoryFitnessDataDownChannel]. */
    override suspend fun getFitnessData(
        accessory: Accessory,
        continuationToken: ByteArray?
    ): FitnessDownChannelData = linearize { currentState ->
        val collector = metrics
        val operationName = DeviceDownChannelHandlerMetrics.Method.GET_FITNESS_DATA.operationName(deviceType)
        val metricsFactory = collector.metrics
        val metricEvent = metricsFactory.createMetricEvent(
            collector.serviceName,
            operationName
        )
        // The event is always recorded; "Time" and "SuccessRate" are tracked around the whole request.
        val (finalState, fitnessData) = try {
            // Nanosecond clock for the overall Time timer, separate from the millisecond source
            // used for Success.Time.
            val startNanos = SystemClock.elapsedRealtimeNanos()
            try {
                // Stays null on success; on any throwable holds "Error." plus the class's simple
                // name, for example "Error.IllegalStateException".
                var errorCounter: String? = null
                try {
                    logger.debug("Received getFitnessData request from accessory: ${continuationToken?.toHexString() ?: "EMPTY"}")

                    val startTime = elapsedRealtimeMillis()
                    // An empty token is handled the same as no token.
                    val requestToken = continuationToken.emptyToNull()

                    val fitnessDataOutcome = getLatestFitnessData(
                        metricEvent,
                        currentState,
                        requestToken
                    )

                    // Every outcome code gets a counter, 1 for the returned outcome and 0 for the
                    // rest, so each event carries the full set.
                    for (code in DeviceDownChannelHandlerMetrics.OutcomeCode.values()) {
                        metricEvent.addCounter(code.counter, if (code == fitnessDataOutcome.code) 1.0 else 0.0)
                    }

                    // Only the no-data branch replaces this history before the token comparison
                    // below.
                    var syncHistory = currentState.notificationHistory
                    val payload = when (fitnessDataOutcome) {
                        is Outcome.Success -> {
                            metricEvent.addString("TraceId", fitnessDataOutcome.traceId)
                            logger.debug("Successfully returning data to the device: ${fitnessDataOutcome}" )
                            fitnessDataOutcome.result
                        }
                        is Outcome.NoDataInStore -> {
                            logger.debug("Returning an empty payload with a reflected token to the device because the data-store had no data: $fitnessDataOutcome")
                            // Subscriptions outside the newest trace, or already completed, are
                            // reported as NO_DATA; the rest are carried into the returned history.
                            syncHistory = reportDownChannelEvents(
                                notificationHistory = syncHistory,
                                overridingState = StageState.NO_DATA,
                                downChannelMetricsOrchestrator = downChannelMetricsOrchestrator,
                                logger = logger,
                                subscriberTag = subscriberTag
                            )
                            fitnessDataOutcome.result
                        }
                        is Outcome.Error -> {
                            metricEvent.addErrorReason(fitnessDataOutcome.cause)
                            logger.error("Returning an error to the device; error: ${fitnessDataOutcome.cause}")
                            // Thrown on to the catch below, which counts the error; linearize then
                            // reports all tracked events as failed and pauses the handler.
                            throw fitnessDataOutcome.cause
                        }
                    }

                    // A returned token equal to the request's means the exchange is over;
                    // NoDataInStore is built from the request token. The handler pauses and
                    // reports events with stage states derived from their contexts.
                    val newState = if (requestToken.equalTo(payload.continuationToken)) {
                        val reportedHistory = reportDownChannelEvents(
                            notificationHistory = syncHistory,
                            downChannelMetricsOrchestrator = downChannelMetricsOrchestrator,
                            logger = logger,
                            subscriberTag = subscriberTag
                        )
                        currentState.copy(
                            processorState = ProcessorState.Paused(),
                            notificationHistory = reportedHistory,
                            lastDeviceMessageElapsedTimeMillis = elapsedRealtimeMillis()
                        )
                    } else if (fitnessDataOutcome is Outcome.Success && currentState.processorState !is ProcessorState.Started) {
                        // Data served while not started creates a Started state from the outcome's
                        // trace, person and sync details, with no subscription ID, so later
                        // requests take the person ID from this context instead of from
                        // authentication.
                        currentState.copy(
                            processorState = ProcessorState.Started(
                                executionId = UUID.randomUUID().toString(),
                                context = DownChannelDataSubscriberContext.NewBatchAvailable(
                                    traceId = fitnessDataOutcome.traceId,
                                    personId = fitnessDataOutcome.personId,
                                    subscriptionId = null,
                                    syncDetails = fitnessDataOutcome.syncDetails
                                )
                            ),
                            lastDeviceMessageElapsedTimeMillis = elapsedRealtimeMillis()
                        )
                    } else {
                        // Otherwise only the message time moves, which restarts the debounce
                        // window used by startProcessing.
                        currentState.copy(
                            lastDeviceMessageElapsedTimeMillis = elapsedRealtimeMillis()
                        )
                    }

                    // Added only on the success path, measured with the millisecond source.
                    metricEvent.addTimer("Success.Time", (elapsedRealtimeMillis() - startTime).toDouble())
                    logger.debug("Setting state to ${newState}")
                    Pair(newState, payload)
                } catch (t: Throwable) {
                    // Records the error name, then rethrows so the outer finally blocks still run.
                    errorCounter = "Error." + t.javaClass.simpleName
                    throw t
                } finally {
                    // Runs on both paths: SuccessRate is 1 on success; on failure it is 0, plus
                    // two counters named after the error.
                    if (errorCounter == null) {
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0)
                        metricEvent.addCounter(errorCounter, 1.0)
                        metricEvent.addCounter("SuccessRate." + errorCounter, 1.0)
                    }
                }
            } finally {
                // Elapsed time in milliseconds
                metricEvent.addTimer(
                    "Time",
                    (SystemClock.elapsedRealtimeNanos() - startNanos).toDouble() / TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS)
                )
            }
        } finally {
            // Recorded even when the request threw, before linearize sees the exception.
            metricsFactory.recordMetric(metricEvent, null)
        }
        Pair(finalState, fitnessData)
    }

    /**
     * Report all down channel events as failed for the given notification history.
     *
     * @param notificationHistory the notification history.
     */
    private suspend fun reportAllDownChannelEventsAsFailed(
        notificationHistory: DownChannelNotificationHistory
    ) {
        // The history maps trace ID to subscription ID to the contexts recorded for that pair.
        for ((traceId, allSubscribers) in notificationHistory.getAllTraceIdHistory()) {
            for ((subscriptionId, allSubscriberContexts) in allSubscribers) {
                // The sync start time comes from the first context recorded for each subscription.
                val syncDetails = allSubscriberContexts.first().syncDetails
                // Event time is read anew for each subscription.
                val downChannelToDeviceStartTime = System.currentTimeMillis()
                downChannelMetricsOrchestrator.reportEvent(
                    subscriptionId = subscriptionId,
                    subscriberTag = subscriberTag,
                    traceId = traceId,
                    updatedState = StageState.FAILED,
                    // The current time is used as the event time, with the sync's start time.
                    eventTimeMillis = downChannelToDeviceStartTime,
                    syncStartMillis = syncDetails.syncStartTimeMillis,
                    idleTimeMillis = 0
                )
            }
        }
    }

    /**
     * Tries to get the latest fitness data from the data store of the Down Channel.
     * Domains already listed in a matching continuation token are skipped.
     * This method places a limit on the payload size.
     */
    private suspend fun getLatestFitnessData(
        metricEvent: MetricEvent,
        currentState: DownChannelHandlerState,
        serializedContinuationToken: ByteArray?
    ): Outcome {
        // Exceptions not handled by the inner catches become an Error outcome with code OTHER, so
        // this method returns an outcome instead of throwing.
        try {
            // Maps each domain key to the byte used when decoding and encoding tokens.
            val supportedDomains = getSupportedDomainsMap()
            // A token that fails to decode comes back as null, so the request goes on with every
            // record eligible.
            val continuationToken = parseContinuationToken(
                metricEvent,
                serializedContinuationToken,
                supportedDomains
            )

            // A missing person ID gives an Error with the NO_USER code before the data store is
            // read.
            val personId = getPersonIdOrNull(currentState) ?: return Outcome.Error(
                "No user is logged in",
                ErrorCode.USER_CANCELLED,
                OutcomeCode.NO_USER
            )

            val records = try {
                dataStore.getLastSyncedData(personId)
            } catch (dce: DownChannelDataStoreException) {
                return Outcome.Error(
                    "Unable to retrieve down-channel data from data-store",
                    ErrorCode.INTERNAL,
                    OutcomeCode.DATA_STORE_ERROR,
                    dce
                )
            }

            // Null or empty records give NoDataInStore carrying the request token unchanged.
            if (records.isNullOrEmpty()) {
                return Outcome.NoDataInStore(serializedContinuationToken)
            }

            // The trace ID & sync details are taken from the first record.
            val traceId = records.first().traceId!!
            val originalSyncDetails = records.first().originalSyncDetails!!

            // Token domains count only when the token belongs to the same trace. Example: a token
            // for trace A listing {a} while records are for trace B gives an empty set, so every
            // record is eligible.
            val queriedDomains = if (traceId == continuationToken?.traceId?.toString()) {
                continuationToken!!.queriedDomains
            } else {
                emptySet()
            }
            val recordsNotYetSynced = records.filterNot { queriedDomains.contains(it.domain) }

            val outputStream = ByteArrayOutputStream()
            val serializedRecords = try {
                // use closes the stream after writing; closing a ByteArrayOutputStream has no
                // effect, so toByteArray below still returns the written bytes.
                outputStream.use {
                    val serializer = DownChannelRecordListRCDSerializer(recordsNotYetSynced)
                    // The payload is limited to maxFitnessPayloadSizeBytes; the domains of the
                    // returned records are added to the next token.
                    serializer.writeSerializedTo(it, maxFitnessPayloadSizeBytes)
                }
            } catch (e: RcdSerializationException) {
                return Outcome.Error(
                    "Error serializing data payload to fitness stream",
                    ErrorCode.INTERNAL,
                    OutcomeCode.PAYLOAD_SERIALIZATION_ERROR,
                    e
                )
            }

            val newOffset = try {
                // Example: a token listing {a} and returned records for b and c give a new token
                // listing {a, b, c} for the same trace, so the next request skips all three.
                val domainsChecked = queriedDomains +
                    serializedRecords.mapNotNull { it.domain }
                // Encoding uses the supported-domain map; any failure becomes
                // CONTINUATION_TOKEN_SERIALIZATION_ERROR.
                DownChannelContinuationToken(traceId, domainsChecked).toWireType(supportedDomains)
            } catch (e: Exception) {
                return Outcome.Error(
                    "Error serializing down-channel continuation token for fitness payload",
                    ErrorCode.INTERNAL,
                    OutcomeCode.CONTINUATION_TOKEN_SERIALIZATION_ERROR,
                    e
                )
            }

            return Outcome.Success(
                personId = personId,
                traceId = traceId,
                syncDetails = originalSyncDetails,
                responsePayload = outputStream.toByteArray(),
                nextContinuationToken = newOffset
            )
        } catch (e: Exception) {
            return Outcome.Error(e, OutcomeCode.OTHER)
        }
    }

    private fun parseContinuationToken(
        metricEvent: MetricEvent,
        continuationToken: ByteArray?,
        supportedDomains: Map<String, Byte>
    ): DownChannelContinuationToken? {
        try {
            val token = if (continuationToken != null) {
                try {
                    DownChannelContinuationToken.fromWireType(continuationToken, supportedDomains)
                } catch (e: Throwable) {
                    val errorName = "Error.${e.javaClass.simpleName}"
                    // On a decode failure ValidContinuationToken is set to 0 and the error class
                    // is counted, then the error is rethrown to the outer catch.
                    metricEvent.addCounter("ValidContinuationToken", 0.0)
                    metricEvent.addCounter(errorName, 1.0)
                    metricEvent.addCounter("ValidContinuationToken.$errorName", 1.0)
                    throw e
                }
            } else {
                null
            }
            // A null token also counts as valid.
            metricEvent.addCounter("ValidContinuationToken", 1.0)
            return token
        } catch (e: Exception) {
            // Adds the cause's class as ValidContinuationToken.ErrorReason when the error has a
            // cause.
            metricEvent.addErrorReason(e, "ValidContinuationToken")

            logger.error(
                "Error parsing down-channel continuation token ${continuationToken?.toHexString()} from device",
                e
            )
            // Null makes the caller handle the request as if it had no token.
            return null
        }
    }

    private suspend fun getPersonIdOrNull(handlerState: DownChannelHandlerState): String? {
        // A started handler uses the person from its batch context; not started and paused
        // handlers ask authentication.
        return when (val state = handlerState.processorState) {
            is ProcessorState.Started -> state.context.personId
            else -> authentication.getPersonIdSafely(logger)
        }
    }

    /**
     * Each domain's key maps to its ordinal byte; with duplicate keys, associate keeps the last
     * one.
     */
    private suspend fun getSupportedDomainsMap(): Map<String, Byte> =
        supportedDomainsProvider.getSupportedDomains().associate { it.key to it.ordinal }

    /**
     * The data of a successful or empty answer; an error is thrown as its cause, for the device
     * link to answer the device with.
     */
    private fun Outcome.toFitnessDownChannelData(): FitnessDownChannelData =
        when (this) {
            is Outcome.Success -> result
            is Outcome.NoDataInStore -> result
            is Outcome.Error -> throw cause
        }

    // Treats an empty array as absent.
    private fun ByteArray?.emptyToNull(): ByteArray? = this.takeUnless { it?.isEmpty() == true }

    /**
     * Adds the class name of the error's cause to the metric, if there is a cause.
     */
    private fun MetricEvent.addErrorReason(errorThrown: Throwable, metricName: String = "") {
        // Only the cause's class is named, not the thrown error's; with no cause nothing is added.
        errorThrown.cause?.let {
            // Example: "ValidContinuationToken" gives "ValidContinuationToken.ErrorReason", and a
            // blank name gives "ErrorReason".
            val reasonName = if (metricName.isNotBlank()) "$metricName.ErrorReason" else "ErrorReason"
            addString(reasonName, it::class.simpleName ?: "UnknownReason")
        }
    }
}

private const val LOG_TAG = "ConnectivityFitnessData"
private const val DEFAULT_NOTIFICATION_DEBOUNCE_INTERVAL_MILLIS = 5 * 60 * 1000L
private const val DEFAULT_MAX_PAYLOAD_SIZE_BYTES = 4 * 1024

/**
 * Upper-case hex with Guava's base16, two characters per byte, used in log lines.
 */
internal fun ByteArray.toHexString(): String {
    return BaseEncoding.base16().upperCase().encode(this)
}

/**
 * True only for one or more Errors followed by one final Completed, for example [Error, Error,
 * Completed]; [Completed] alone or [NewBatchAvailable, Completed] gives false.
 */
private fun List<DownChannelDataSubscriberContext>.isAllErrorsWithLastComplete(): Boolean {
    // Check if list is empty or doesn't end with Complete
    if (isEmpty() || last() !is DownChannelDataSubscriberContext.Completed) return false

    // Everything except the final Completed must be an Error.
    val errorsToCheck = subList(0, size - 1)

    // Check if we have any items to check and all are Error events
    return errorsToCheck.isNotEmpty() && errorsToCheck.all { it is DownChannelDataSubscriberContext.Error }
}

/**
 * Errors with a batch give COMPLETE_WITH_ERROR, errors alone give FAILED, anything else gives
 * COMPLETE.
 */
private fun getContextsStageState(
    contexts: List<DownChannelDataSubscriberContext>,
    logger: PlainLogger
): StageState {
    var hasError = false
    var hasBatchAvailable = false

    for (context in contexts) {
        when (context) {
            is DownChannelDataSubscriberContext.Error -> hasError = true
            is DownChannelDataSubscriberContext.NewBatchAvailable -> hasBatchAvailable = true
            is DownChannelDataSubscriberContext.Completed -> {}
        }
    }

    return when {
        hasError && hasBatchAvailable -> StageState.COMPLETE_WITH_ERROR

        hasError -> StageState.FAILED

        else -> {
            // Logs only when the list held neither kind, for example Completed contexts only.
            if (!hasError && !hasBatchAvailable) {
                logger.info("DeviceDownChannelHandler received a DownChannelDataSubscriberContext.Complete without preceding Error or NewBatchAvailable")
            }
            StageState.COMPLETE
        }
    }
}

/**
 * Reports one event per subscription. In the last trace in the map's iteration order,
 * subscriptions without a Completed context are held back and returned in a new history;
 * everything reported is left out of it. An empty history returns an empty history.
 */
internal suspend fun reportDownChannelEvents(
    notificationHistory: DownChannelNotificationHistory,
    overridingState: StageState? = null,
    downChannelMetricsOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    logger: PlainLogger,
    subscriberTag: String
) : DownChannelNotificationHistory {
    val newNotificationHistory = DownChannelNotificationHistory()
    val allTraceIdHistory = notificationHistory.getAllTraceIdHistory()
    // Identify the last key based on insertion order
    val lastKey = allTraceIdHistory.keys.lastOrNull() ?: return newNotificationHistory
    // Iterate using forEach to get the original from the map
    allTraceIdHistory.forEach { (traceId, subscriptionHistory) ->
        val isLastKey = traceId == lastKey
        // Subscriptions of earlier traces are always reported, completed or not.
        subscriptionHistory.forEach { (subId, contexts) ->
            // If this is the last key, only report metrics if the contexts list is completed
            if (isLastKey && contexts.none { it is DownChannelDataSubscriberContext.Completed }) {
                // add contexts back to be reprocessed in the next process call
                contexts.forEach { context ->
                    newNotificationHistory.addContext(context)
                }
            } else {
                // An overriding state such as NO_DATA replaces the derived state for every
                // reported subscription.
                val stageState =
                    overridingState ?: getContextsStageState(contexts, logger)
                // The sync start time comes from the first recorded context.
                val context = contexts.first()
                val syncDetails = context.syncDetails
                // The event time is the current wall-clock time and the idle time is always 0.
                downChannelMetricsOrchestrator.reportEvent(
                    subId,
                    subscriberTag,
                    traceId,
                    stageState,
                    System.currentTimeMillis(),
                    syncDetails.syncStartTimeMillis,
                    0L
                )
            }
        }
    }
    return newNotificationHistory
}

/**
 * Reports a FAILED state to the DownChannelMetricsOrchestrator if the provided DownChannelDataSubsriberContext
 *  contains an SubscriptionId for which all events are an error (except the `Completed` event).
 */
internal suspend fun reportProcessingAllErrorsToMetricsOrchestrator(
    context: DownChannelDataSubscriberContext,
    notificationHistory: DownChannelNotificationHistory,
    downChannelMetricsOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    subscriberTag: String
): Boolean {
    // A context without a subscription ID never reports.
    val subscriptionId = context.subscriptionId ?: return false

    // A batch context cannot end an all-error run, so the history is not checked.
    if (context is DownChannelDataSubscriberContext.NewBatchAvailable) {
        return false
    }

    val traceContexts = notificationHistory.getTraceIdSpecificHistory(context.traceId) ?: return false

    // Only the contexts of this trace and subscription are checked, which includes the context
    // just added by the caller.
    val contextsSharingSubId = traceContexts[subscriptionId]
    if (contextsSharingSubId == null || !contextsSharingSubId.isAllErrorsWithLastComplete()) {
        return false
    }

    // Reported as FAILED with the current wall-clock time and this context's sync start time.
    downChannelMetricsOrchestrator.reportEvent(
        subscriptionId,
        subscriberTag,
        context.traceId,
        StageState.FAILED,
        System.currentTimeMillis(),
        context.syncDetails.syncStartTimeMillis,
        0L
    )

    // True tells the caller to remove this trace and subscription from the history.
    return true
}
