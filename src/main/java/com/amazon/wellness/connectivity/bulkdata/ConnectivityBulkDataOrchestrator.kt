/*
 * Bridges the accessory SDK's blocking callback interface and the app's suspending API onto one
 * message actor. Each public method packs its arguments and a fresh CompletableDeferred into an
 * OrchestratorMessage, sends it to state.actor, and suspends until the actor completes that
 * deferred. The SDK-facing methods do the same inside runBlocking, because their signatures are
 * not suspending. Per-accessory calls are timed and counted per category through
 * categorizedDecorate. Responses to device requests are counted through categorizedEvent before
 * being passed on.
 */
package com.amazon.wellness.connectivity.bulkdata

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.BulkDataCapabilityApi
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.google.common.collect.ImmutableMap
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Passed as the service name to ServiceMetrics, whose serviceName the metric helpers below use for
 * every event they create.
 */
private const val SERVICE_NAME = "ConnectivityBulkDataOrchestrator"
/**
 * Tag for the ScopedLogger handed to OrchestratorState; this class itself logs nothing.
 */
private const val LOG_TAG = "ConnectivityBulkData"

/**
 * The app's side of bulk data exchanges with devices. The accessory SDK registers each connected
 * device's capability here and hands on what the device announces or asks for; the app's handlers
 * register per category and reach the devices through this orchestrator by accessory id. All state
 * lives in one [OrchestratorState] actor, so calls from the SDK's threads and from coroutines are
 * taken one at a time.
 */
class ConnectivityBulkDataOrchestrator(
    metrics: Metrics,
    logger: Logger,
    orchestratorCoroutineContext: CoroutineContext = Dispatchers.Default,
    handlerCoroutineContext: CoroutineContext = Dispatchers.Default,
) : BulkDataOrchestrator, ConnectivityBulkDataCapabilityApi {
    /**
     * Shared by OrchestratorState and by this class's metric helpers, so both record under the
     * same service.
     */
    private val serviceMetrics = ServiceMetrics(metrics, SERVICE_NAME)
    /**
     * Holds all mutable state. Both coroutine contexts go straight through to it, and this class
     * uses neither directly.
     */
    private val state = OrchestratorState(
        ScopedLogger(logger, LOG_TAG, ""),
        serviceMetrics,
        orchestratorCoroutineContext,
        handlerCoroutineContext
    )

    /** Sends the message that [message] builds around a new ack, and waits for the actor to complete it. */
    private suspend fun <T> ask(message: (CompletableDeferred<T>) -> OrchestratorMessage): T {
        // A new deferred is created per call, so concurrent callers never share an answer.
        val ack = CompletableDeferred<T>()
        // The actor answers by completing the deferred carried inside the message.
        state.actor.send(message(ack))
        // Suspends until the actor completes the ack. If the actor completes it exceptionally,
        // await rethrows that exception here, so any error the actor reports surfaces in the
        // caller.
        return ack.await()
    }

    /**
     * Recorded as getIncomingManifest and, for category 3, also as getIncomingManifest.3. The call
     * returns only once the actor has completed the ack.
     */
    override suspend fun getIncomingManifest(
        accessoryId: String,
        category: Int,
        manifestOptions: ManifestOptions?,
        callback: BulkDataOrchestrator.BulkDataManifestCallback
    ) = serviceMetrics.categorizedDecorate("getIncomingManifest", category) {
        ask<Unit> { OrchestratorMessage.GetIncomingManifest(accessoryId, category, manifestOptions, callback, it) }
    }

    override suspend fun notifyOutgoingDataAvailable(
        accessoryId: String,
        category: Int,
        dataIdentifier: DataIdentifier?,
        callback: BulkDataOrchestrator.NotifyDataAvailableCallback
    ) = serviceMetrics.categorizedDecorate("notifyOutgoingDataAvailable", category) {
        // Same pattern as getIncomingManifest under the name notifyOutgoingDataAvailable. A null
        // dataIdentifier is passed to the actor unchanged.
        ask<Unit> { OrchestratorMessage.NotifyOutgoingDataAvailable(accessoryId, category, dataIdentifier, callback, it) }
    }

    override suspend fun sendOutgoingManifest(
        accessoryId: String,
        category: Int,
        manifestEntries: ImmutableMap<DataIdentifier, CategorySpecificData>,
        callback: BulkDataOrchestrator.SendManifestCallback
    ) = serviceMetrics.categorizedDecorate("sendOutgoingManifest", category) {
        // manifestEntries is a Guava ImmutableMap, so the map placed in the message cannot be
        // altered after this call.
        ask<Unit> { OrchestratorMessage.SendOutgoingManifest(accessoryId, category, manifestEntries, callback, it) }
    }

    override suspend fun startIncomingBulkDataSession(
        accessoryId: String,
        dataIdentifier: DataIdentifier,
        category: Int,
        blockStartIndex: Int,
        blockReceivedCallback: BulkDataSession.BlockReceivedCallback,
        sessionStartCallback: BulkDataSession.SessionStartCallback,
        sessionCompleteCallback: BulkDataSession.SessionCompleteCallback,
        sessionAbortCallback: BulkDataSession.SessionAbortCallback
    ) = serviceMetrics.categorizedDecorate("startIncomingBulkDataSession", category) {
        // Packs all eight arguments into one message. blockStartIndex and the four session
        // callbacks are passed through without any check here.
        ask<Unit> {
            OrchestratorMessage.StartIncomingBulkDataSession(
                accessoryId, dataIdentifier, category, blockStartIndex, blockReceivedCallback,
                sessionStartCallback, sessionCompleteCallback, sessionAbortCallback, it
            )
        }
    }

    /**
     * Unlike the per-accessory calls, this is not wrapped in metrics. The returned suspend
     * function is whatever value the actor completes the ack with.
     */
    override suspend fun register(
        category: Int,
        connectivityBulkDataHandler: ConnectivityBulkDataHandler
    ): suspend () -> Unit = ask { OrchestratorMessage.RegisterHandler(category, connectivityBulkDataHandler, it) }

    /** The handlers registered now, by category. */
    internal suspend fun getHandlers(): Map<Int, ConnectivityBulkDataHandler> = ask { OrchestratorMessage.GetHandlers(it) }

    /** The devices' capabilities registered now, by accessory id. */
    internal suspend fun getCapabilityApis(): Map<String, BulkDataCapabilityApi> =
        ask { OrchestratorMessage.GetCapabilityApis(it) }

    /**
     * runBlocking is needed because the SDK's BulkDataOrchestrator methods are not suspending. The
     * SDK's calling thread is blocked until the actor has processed the registration.
     */
    override fun registerApi(bulkDataCapabilityApi: BulkDataCapabilityApi) = runBlocking {
        ask<Unit> { OrchestratorMessage.RegisterApi(bulkDataCapabilityApi, it) }
    }

    /**
     * Blocks the same way, so the actor has handled the removal message before deregisterApi
     * returns.
     */
    override fun deregisterApi(bulkDataCapabilityApi: BulkDataCapabilityApi) = runBlocking {
        ask<Unit> { OrchestratorMessage.DeregisterApi(bulkDataCapabilityApi, it) }
    }

    /** The handler's answer to the device is counted per category as successResponse and errorCode.<code>. */
    override fun onNotifyIncomingDataAvailable(
        bulkDataCapabilityApi: BulkDataCapabilityApi,
        category: Int,
        dataIdentifier: DataIdentifier,
        callback: BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback
    ) {
        // Counting happens before forwarding, so the response is recorded even if the SDK's
        // callback then throws.
        val countedCallback = object : BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback {
            override fun sendSuccessResponse() {
                countResponse("onNotifyIncomingDataAvailableResponse", category, null)
                callback.sendSuccessResponse()
            }

            override fun sendErrorResponse(errorCode: ErrorCode) {
                countResponse("onNotifyIncomingDataAvailableResponse", category, errorCode)
                callback.sendErrorResponse(errorCode)
            }
        }
        // Blocks the SDK's thread until the actor acknowledges the message. The actor receives
        // countedCallback, not the SDK's own callback.
        runBlocking {
            ask<Unit> {
                OrchestratorMessage.OnNotifyIncomingDataAvailable(
                    bulkDataCapabilityApi, category, dataIdentifier, countedCallback, it
                )
            }
        }
    }

    /**
     * Uses the same wrapping and blocking as onNotifyIncomingDataAvailable, counted under
     * onReceiveOutgoingManifestRequestResponse. The parameters arrive in a different order:
     * category first, capability third.
     */
    override fun onReceiveOutgoingManifestRequest(
        category: Int,
        manifestOptions: ManifestOptions,
        bulkDataCapabilityApi: BulkDataCapabilityApi,
        callback: BulkDataOrchestrator.OnRequestManifestCallback
    ) {
        val countedCallback = object : BulkDataOrchestrator.OnRequestManifestCallback {
            override fun sendSuccessResponse() {
                countResponse("onReceiveOutgoingManifestRequestResponse", category, null)
                callback.sendSuccessResponse()
            }

            override fun sendErrorResponse(errorCode: ErrorCode) {
                countResponse("onReceiveOutgoingManifestRequestResponse", category, errorCode)
                callback.sendErrorResponse(errorCode)
            }
        }
        runBlocking {
            ask<Unit> {
                OrchestratorMessage.OnReceiveOutgoingManifestRequest(
                    category, manifestOptions, bulkDataCapabilityApi, countedCallback, it
                )
            }
        }
    }

    /**
     * A null errorCode means success. Example: category 5 with an error code E gives both events,
     * the method-level one and the one suffixed ".5", successResponse 0.0, errorCode.E 1.0 and
     * every other errorCode counter 0.0.
     */
    private fun countResponse(methodName: String, category: Int, errorCode: ErrorCode?) =
        serviceMetrics.categorizedEvent(methodName, category) {
            addSuccessMetric(isSuccess = errorCode == null, errorCode = errorCode)
        }
}

// Records the call both as a plain method metric and as a per-category metric nested inside it.
private inline fun <T> ServiceMetrics.categorizedDecorate(
    methodName: String,
    category: Int,
    block: MetricEvent.() -> T
): T {
    // The outer event is named by the method alone. It is recorded last, in the outermost finally,
    // whatever happens inside.
    val parentEvent = metrics.createMetricEvent(serviceName, methodName)
    try {
        // The parent's time also covers creating, timing and recording the per-category event.
        val parentStartTime = Date().time
        try {
            var parentErrorMetric: String? = null
            try {
                // Child event for one category, for example sendOutgoingManifest.7 for category 7.
                val event = metrics.createMetricEvent(serviceName, "$methodName.$category")
                try {
                    val startTime = Date().time
                    try {
                        var errorMetric: String? = null
                        try {
                            // block is inlined, so it may suspend inside ask, and this return
                            // leaves categorizedDecorate directly; every finally below still runs.
                            return block(event)
                        } catch (t: Throwable) {
                            // Any Throwable counts, cancellation included. A thrown
                            // AccessoryNotRegistered becomes Error.AccessoryNotRegistered, since
                            // simpleName drops the enclosing class.
                            errorMetric = "Error.${t.javaClass.simpleName}"
                            throw t
                        } finally {
                            // Success writes SuccessRate 1.0. Failure writes SuccessRate 0.0 plus
                            // the error counter and SuccessRate.<error>, each at 1.0, so the
                            // average of SuccessRate gives the success rate.
                            if (errorMetric == null) {
                                event.addCounter("SuccessRate", 1.0)
                            } else {
                                event.addCounter("SuccessRate", 0.0)
                                event.addCounter(errorMetric, 1.0)
                                event.addCounter("SuccessRate.$errorMetric", 1.0)
                            }
                        }
                    } finally {
                        // Milliseconds taken from Date().time, recorded even when block throws.
                        event.addTimer("Time", Date().time - startTime)
                    }
                } finally {
                    // The child is recorded before the parent's counters are set, so it reaches
                    // metrics first.
                    metrics.recordMetric(event, null)
                }
            } catch (t: Throwable) {
                // The same exception, rethrown from the inner block, is counted again on the
                // parent. The parent also fails if creating or recording the child throws.
                parentErrorMetric = "Error.${t.javaClass.simpleName}"
                throw t
            } finally {
                if (parentErrorMetric == null) {
                    parentEvent.addCounter("SuccessRate", 1.0)
                } else {
                    parentEvent.addCounter("SuccessRate", 0.0)
                    parentEvent.addCounter(parentErrorMetric, 1.0)
                    parentEvent.addCounter("SuccessRate.$parentErrorMetric", 1.0)
                }
            }
        } finally {
            parentEvent.addTimer("Time", Date().time - parentStartTime)
        }
    } finally {
        // Recorded even when block throws; the exception then propagates to the caller unchanged.
        metrics.recordMetric(parentEvent, null)
    }
}

/**
 * Runs block on a method-level event and a per-category event together, then records both even if
 * block throws. Unlike categorizedDecorate, it adds no timer and no SuccessRate.
 */
private inline fun <T> ServiceMetrics.categorizedEvent(
    methodName: String,
    category: Int,
    block: List<MetricEvent>.() -> T
): T {
    val events = listOf(
            metrics.createMetricEvent(serviceName, methodName),
            metrics.createMetricEvent(serviceName, "$methodName.$category")
        )
    return try {
        events.block()
    } finally {
        // Each event is recorded separately, the method-level one first.
        events.forEach {
            metrics.recordMetric(it)
        }
    }
}

/**
 * Writes the same counter to every event in the list, so the method-level and per-category series
 * stay in step.
 */
internal fun List<MetricEvent>.addCounter(metricName: String, value: Double) {
    forEach {
        it.addCounter(
                metricName,
                value
            )
    }
}

/**
 * Emits successResponse plus one errorCode.<code> counter for every ErrorCode value, at 1.0 only
 * for the matching code, so each code's series gets a point on every response. Example: a success
 * writes successResponse 1.0 and every errorCode counter 0.0.
 */
private fun List<MetricEvent>.addSuccessMetric(
    isSuccess: Boolean = true,
    errorCode: ErrorCode? = null
) {
    addCounter("successResponse", if (isSuccess) 1.0 else 0.0)

    ErrorCode.values().forEach { code ->
            addCounter("errorCode.$code", if (errorCode == code) 1.0 else 0.0)
        }
}
