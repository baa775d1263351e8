/*
 * Queues requests to set feature states on an accessory through one coroutine actor, so reads and
 * writes of the shadow and requested state stores happen one message at a time. setAccessoryState
 * looks up the session on the UI context, sends a message carrying a CompletableDeferred, and
 * suspends until the actor completes it. When a session connects, the listener launches a
 * coroutine that sends a replay message, and the actor runs each stored requested state through
 * the same set path. Each set attempt records one metric event keyed by caller, feature and
 * retryability, with one counter per outcome.
 */
package com.amazon.wellness.connectivity.state

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.protocol.StateOuterClass
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The shadow store holds the value the accessory last reported success for, and the requested
 * store holds values waiting to be delivered. The UI context is used for session lookups and for
 * sending the state.
 */
internal class DefaultAccessoryStateHandler(
    private val shadowStateStore: AccessoryStateStore,
    private val requestedStateStore: AccessoryStateStore,
    private val accessories: Accessories,
    coreMetrics: Metrics,
    logger: Logger,
    private val uiCoroutineContext: CoroutineContext = Dispatchers.Main,
    backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) : AccessoryStateHandler {

    private val logger: PlainLogger = ScopedLogger(logger, LOG_TAG, "")
    private val metrics = ServiceMetrics(coreMetrics, SERVICE_NAME)

    /**
     * Each message carries a CompletableDeferred that the actor completes, so the sender can
     * suspend until its own message has been handled.
     */
    private sealed class AccessoryStateHandlerMessage {
        // The session may be null, and the ack is completed with the outcome's isSuccess.
        data class SetAccessoryState(
            val accessoryIdentifier: String,
            val session: AccessorySession?,
            val feature: Int,
            val requestedState: AccessoryState,
            val updateOptions: UpdateOptions,
            val ack: CompletableDeferred<Boolean>
        ) : AccessoryStateHandlerMessage()

        // The ack is completed with the number of stored entries that were read, or 0 if reading
        // them failed.
        data class ProcessRequestedAccessoryStateChanges(
            val accessoryIdentifier: String,
            val session: AccessorySession,
            val ack: CompletableDeferred<Int>
        ) : AccessoryStateHandlerMessage()
    }

    // Serializes all state changes through a single consumer
    private val accessoryStateHandlerActor: SendChannel<AccessoryStateHandlerMessage> =
        GlobalScope.actor<AccessoryStateHandlerMessage>(backgroundCoroutineContext) {

        // The handlers are suspend functions, so the next message waits until the current one
        // finishes, including the wait for the accessory's reply. Messages are handled in the
        // order they were sent.
        for (message in channel) {
            // The exhaustive extension makes the compiler reject this when if a new message
            // subclass is not handled.
            when (message) {
                is AccessoryStateHandlerMessage.SetAccessoryState ->
                    handleSetAccessoryState(
                        message.accessoryIdentifier, message.session, message.feature, message.requestedState,
                        MethodName.SET_ACCESSORY_STATE, message.updateOptions, message.ack)
                is AccessoryStateHandlerMessage.ProcessRequestedAccessoryStateChanges ->
                    handleProcessRequestedAccessoryStateChanges(message.accessoryIdentifier, message.session, message.ack)
            }.exhaustive
        }
    }

    init {
        // The actor property is declared above this block, so it is already initialized when the
        // listener can first fire.
        accessories.addSessionListener(AccessorySessionConnectedListener(backgroundCoroutineContext))
    }

    /** A [AccessorySessionListener] that listens for connected sessions and replays their requested states. */
    private inner class AccessorySessionConnectedListener(
        private val backgroundCoroutineContext: CoroutineContext
    ) : AccessorySessionListener() {
        override fun onAccessorySessionConnected(accessory: Accessory) {
            logger.info("Accessory session connected: $accessory")

            metrics.decorate(MethodName.ON_ACCESSORY_SESSION_CONNECTED) {
                // Replay runs off the listener thread and goes through the actor, so the callback
                // returns at once. The work is launched on GlobalScope, so it is not cancelled with
                // this listener.
                GlobalScope.launch(backgroundCoroutineContext) {
                    logger.info("Processing requested accessory state changes for Accessory")
                    processRequestedAccessoryStateChanges(accessory)
                }
            }
        }
    }

    override suspend fun setAccessoryState(
            accessory: Accessory,
            feature: Int,
            requestedState: AccessoryState,
            updateOptions: UpdateOptions): Boolean {

        return metrics.instrument(MethodName.SET_ACCESSORY_STATE) { event ->
            val ack = CompletableDeferred<Boolean>()
            // The session is fetched on the UI context and may be null; the actor decides what to
            // do in that case.
            val session = withContext(uiCoroutineContext) {
                accessories.getSession(accessory)
            }
            accessoryStateHandlerActor.send(AccessoryStateHandlerMessage.SetAccessoryState(
                accessory.address, session, feature, requestedState, updateOptions, ack))

            // Suspends until the actor has handled every message queued ahead of this one and then
            // this one. The result is true for SUCCESS, SAME_VALUE and
            // POST_RESPONSE_PERSISTENCE_ERROR, so it can be false even when the value was stored
            // for replay.
            val deliveredImmediately = ack.await()
            event.addCounter(MetricName.DELIVERED_IMMEDIATELY, if (deliveredImmediately) 1.0 else 0.0)

            return@instrument deliveredImmediately
        }
    }

    @Suppress("LongMethod")
    private suspend fun handleSetAccessoryState(
            accessoryIdentifier: String,
            session: AccessorySession?,
            feature: Int,
            requestedState: AccessoryState,
            caller: String,
            updateOptions: UpdateOptions,
            ack: CompletableDeferred<Boolean>? = null) {

        // The ack is null on the replay path, so only outcomes from setAccessoryState are reported
        // back to a caller.
        logger.info("Setting requested $feature to $requestedState with $updateOptions")

        val outcome = withInstrumentedErrorHandling(
            feature,
            caller,
            updateOptions.deliverOnReconnect
        ) { event ->
            val shadowState = shadowStateStore.getAccessoryState(accessoryIdentifier, feature)
            // UnsetState maps to null because there is no wire form for clearing a feature.
            val state = getWireState(feature, requestedState)

            // An unset request drops any pending request and leaves the shadow value as it is.
            if (state == null) {
                logger.info("Not setting requested $feature to $requestedState because we can't unset values")
                requestedStateStore.deleteAccessoryState(accessoryIdentifier, feature)
                return@withInstrumentedErrorHandling SetStateOutcome.CANNOT_UNSET
            }

            // forceUpdate skips this check. The comparison relies on AccessoryState equality, so a
            // value equal to the shadow is not resent.
            if (shadowState == requestedState && !updateOptions.forceUpdate) {
                logger.info("Not setting requested $feature to $requestedState because it's already set to $shadowState")
                requestedStateStore.deleteAccessoryState(accessoryIdentifier, feature)
                return@withInstrumentedErrorHandling SetStateOutcome.SAME_VALUE
            }

            // The request is saved before the send, so a missing session or a failed send leaves
            // it for replay on reconnect. Without deliverOnReconnect, any older pending request
            // for this feature is dropped.
            if (updateOptions.deliverOnReconnect) {
                requestedStateStore.putAccessoryState(accessoryIdentifier, feature, requestedState)
            } else {
                requestedStateStore.deleteAccessoryState(accessoryIdentifier, feature)
            }

            if (session == null) {
                logger.error("Setting requested $feature to $requestedState because no accessory session is available")
                return@withInstrumentedErrorHandling SetStateOutcome.NO_ACCESSORY_CONNECTED
            }

            // The shadow is cleared before sending. If the send fails or throws, the store then
            // holds no value the accessory may not have, and a later request with the same value
            // is not skipped as SAME_VALUE.
            shadowStateStore.deleteAccessoryState(accessoryIdentifier, feature)
            val error = setState(session, state)

            // Adds one counter per error code, 1.0 for the code received and 0.0 for the rest, so
            // each event carries the full set of codes.
            for (errorCode in Common.ErrorCode.values()) {
                event.addCounter("${MetricName.MESSAGE_ERROR_CODE_PREFIX}.${errorCode.name}", if (errorCode == error) 1.0
                    else 0.0)
            }

            return@withInstrumentedErrorHandling if (Common.ErrorCode.SUCCESS == error) {
                logger.info("Successfully set requested $feature to $requestedState")
                // The shadow is written before the request is deleted. If the write throws, the
                // request stays stored and is replayed later. The outcome still counts as success
                // because the accessory already accepted the value.
                try {
                    shadowStateStore.putAccessoryState(accessoryIdentifier, feature, requestedState)
                    requestedStateStore.deleteAccessoryState(accessoryIdentifier, feature)
                    SetStateOutcome.SUCCESS
                } catch (e: Exception) {
                    event.addCounter("${MetricName.POST_RESPONSE_ERROR_PREFIX}.${e::class.simpleName ?: MetricName.UNKNOWN_ERROR}", 1.0)
                    SetStateOutcome.POST_RESPONSE_PERSISTENCE_ERROR
                }
            } else {
                // The request is kept only if deliverOnReconnect was set, so a failed send can be
                // retried on the next connection.
                logger.error("Failed to set requested $feature to $requestedState, received $error")
                SetStateOutcome.UNEXPECTED_RESPONSE
            }
        }
        ack?.complete(outcome.isSuccess)
    }

    /**
     * Builds the event name from caller, feature and retryability. For example, feature 26 from
     * setAccessoryState with deliverOnReconnect becomes
     * "setAccessoryState.Feature.0x01A.Retryable", because %03X pads to three upper-case hex
     * digits.
     */
    private inline fun withInstrumentedErrorHandling(
        feature: Int,
        caller: String,
        isRetryable: Boolean,
        block: (MetricEvent) -> SetStateOutcome
    ): SetStateOutcome {
        val retryableKey = if (isRetryable) MethodName.RETRYABLE else MethodName.NON_RETRYABLE
        val featureKey = "0x%03X".format(feature)
        val fullKey = "$caller.Feature.$featureKey.$retryableKey"

        val coreMetrics = metrics.metrics
        val event = coreMetrics.createMetricEvent(metrics.serviceName, fullKey)
        try {
            // Maps exceptions from the block to outcomes. Store exceptions give PERSISTENCE_ERROR
            // with no Error.<name> counter. Any other exception gives UNEXPECTED_ERROR plus a
            // counter named after its class. Both cases add the class name as the Error string.
            val outcome = try {
                block(event)
            } catch (e: Exception) {
                val (errorOutcome, errorKey) = if (e is AccessoryStateStoreException) {
                    SetStateOutcome.PERSISTENCE_ERROR to (e::class.simpleName ?: "AccessoryStateStoreException")
                } else {
                    val errorKey = e::class.simpleName ?: MetricName.UNKNOWN_ERROR
                    event.addCounter("${MetricName.ERROR_PREFIX}.${errorKey}", 1.0)
                    SetStateOutcome.UNEXPECTED_ERROR to errorKey
                }
                event.addString(MetricName.ERROR_PREFIX, errorKey)

                // Only the class name of the direct cause is recorded, not its message.
                e.cause?.let { cause ->
                    event.addString(MetricName.ERROR_REASON, cause::class.simpleName ?: MetricName.UNKNOWN_ERROR)
                }

                errorOutcome
            }

            event.addCounter(MetricName.SUCCESS_RATE, if (outcome.isSuccess) 1.0 else 0.0)
            // Exactly one of these counters is 1.0, the one for the returned outcome, so outcome
            // rates can be summed across events.
            for (candidate in SetStateOutcome.values()) {
                event.addCounter("${MetricName.OUTCOME_PREFIX}.${candidate.counter}",
                    if (outcome == candidate) 1.0 else 0.0)
            }

            return outcome
        } finally {
            // The finally block records the event even when the block throws something that is not
            // an Exception.
            coreMetrics.recordMetric(event, null)
        }
    }

    private fun getWireState(feature: Int, requestedState: AccessoryState): StateOuterClass.State? {
        return when (requestedState) {
            is AccessoryState.BooleanState -> StateOuterClass.State.newBuilder()
                    .setFeature(feature)
                    .setBoolean(requestedState.value)
                    .build()
            is AccessoryState.IntState -> StateOuterClass.State.newBuilder()
                    .setFeature(feature)
                    .setInteger(requestedState.value)
                    .build()
            is AccessoryState.UnsetState -> null
        }
    }

    /**
     * The setter runs on the UI context, and its error code decides the outcome. Only SUCCESS
     * updates the shadow store.
     */
    private suspend fun setState(session: AccessorySession, state: StateOuterClass.State): Common.ErrorCode {
        return withContext(uiCoroutineContext) {
            AccessoryStateSetter(session, state).setState()
        }
    }

    /**
     * Runs [block] with a metric event for [methodName] and records the event afterwards, with
     * whatever the block added to it.
     */
    private inline fun <T> ServiceMetrics.instrument(methodName: String, block: (MetricEvent) -> T): T =
        event(methodName, block)

    /**
     * With no session, only a counter is added and nothing is sent, so the stored requests stay
     * for the next connection.
     */
    private suspend fun processRequestedAccessoryStateChanges(accessory: Accessory) {
        metrics.instrument(MethodName.PROCESS_REQUESTED_STATE_CHANGES) { event ->
            val session = withContext(uiCoroutineContext) {
                accessories.getSession(accessory)
            }
            if (session == null) {
                event.addCounter(MetricName.NO_ACCESSORY_CONNECTED, 1.0)
            } else {
                val ack = CompletableDeferred<Int>()
                accessoryStateHandlerActor.send(AccessoryStateHandlerMessage.ProcessRequestedAccessoryStateChanges(
                        accessory.address, session, ack))
                val processedRequestCount = ack.await()
                event.addCounter(MetricName.PROCESSED_REQUEST_COUNT, processedRequestCount.toDouble())
            }
        }
    }

    /**
     * Each stored entry goes through handleSetAccessoryState with UpdateOptions(true, true) and
     * its own metric event under the replay caller name. The ack counts entries read, not entries
     * delivered: with 3 stored entries where one send fails, it is still completed with 3.
     */
    private suspend fun handleProcessRequestedAccessoryStateChanges(
            accessoryIdentifier: String,
            session: AccessorySession?,
            ack: CompletableDeferred<Int>? = null) {

        logger.info("Handling requested state changes")

        // A failed read completes the ack with 0 before returning, so the waiting caller is not
        // left suspended.
        val requestedAccessoryFeatureStates = try {
            requestedStateStore.getAllAccessoryStates(accessoryIdentifier)
        } catch (e: Exception) {
            logger.error("Failed to read requested state changes: ${e::class.simpleName}")
            ack?.complete(0)
            return
        }

        requestedAccessoryFeatureStates
                .forEach { (feature, requestedState) ->
                    handleSetAccessoryState(
                            accessoryIdentifier, session, feature, requestedState,
                            MethodName.PROCESS_REQUESTED_STATE_CHANGES, UpdateOptions(true, true))
                }
        ack?.complete(requestedAccessoryFeatureStates.size)
    }

    private companion object {
        private const val LOG_TAG = "AccessoryStateHandler"
        /**
         * Metrics are reported under the same name as the log tag.
         */
        private const val SERVICE_NAME = LOG_TAG

        private object MethodName {
            const val SET_ACCESSORY_STATE = "setAccessoryState"
            const val RETRYABLE = "Retryable"
            const val NON_RETRYABLE = "NonRetryable"
            const val PROCESS_REQUESTED_STATE_CHANGES = "processRequestedStateChanges"
            const val ON_ACCESSORY_SESSION_CONNECTED = "onAccessorySessionConnected"
        }

        private object MetricName {
            const val OUTCOME_PREFIX = "Outcome"
            const val DELIVERED_IMMEDIATELY = "deliveredImmediately"
            const val NO_ACCESSORY_CONNECTED = "noAccessoryConnected"
            const val PROCESSED_REQUEST_COUNT = "processedRequestCount"
            const val ERROR_PREFIX = "Error"
            /**
             * Resolves to "Error.PostResponse", followed by the exception class name when used.
             */
            const val POST_RESPONSE_ERROR_PREFIX = "${ERROR_PREFIX}.PostResponse"
            const val MESSAGE_ERROR_CODE_PREFIX = "Message.ErrorCode"
            const val SUCCESS_RATE = "SuccessRate"
            const val UNKNOWN_ERROR = "Unknown"
            /**
             * Resolves to "ErrorReason" and holds the class name of an exception's cause.
             */
            const val ERROR_REASON = "${ERROR_PREFIX}Reason"
        }
    }

    /**
     * The counter text is appended to "Outcome." for each metric. isSuccess decides both the ack
     * value and SuccessRate: SAME_VALUE and POST_RESPONSE_PERSISTENCE_ERROR count as successes,
     * while CANNOT_UNSET does not.
     */
    private enum class SetStateOutcome(val counter: String, val isSuccess: Boolean) {
        SUCCESS("Success", true),
        SAME_VALUE("NothingToDo.Same", true),
        CANNOT_UNSET("NothingToDo.Unset", false),
        PERSISTENCE_ERROR("Failed.PersistenceError", false),
        NO_ACCESSORY_CONNECTED("Failed.NoAccessoryConnected", false),
        UNEXPECTED_RESPONSE("Failed.UnexpectedResponse", false),
        UNEXPECTED_ERROR("Failed.UnexpectedError", false),
        POST_RESPONSE_PERSISTENCE_ERROR("Failed.PostResponsePersistenceError", true),
    }
}
