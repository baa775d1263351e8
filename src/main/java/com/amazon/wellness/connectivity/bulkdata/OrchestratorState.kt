/*
 * Serializes all bulk data bookkeeping through one actor coroutine. Callers send
 * OrchestratorMessage values carrying a CompletableDeferred ack, and the loop either updates two
 * maps or forwards the request to the capability API registered for an accessory. One map holds
 * data handlers by category and the other holds capability APIs by accessory id. Registering or
 * deregistering an accessory API notifies every registered handler, while incoming-data and
 * manifest-request events go only to the handler for their category. These handler calls are
 * launched on handlerCoroutineContext, so the actor completes the ack without waiting for them.
 */
package com.amazon.wellness.connectivity.bulkdata

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataCategory
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.BulkDataCapabilityApi
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.OnRequestManifestCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * Holds the only references to both registries. The private handle methods and
 * withBulkDataCapabilityApi are called only from the actor loop, so the maps are read and written
 * one message at a time.
 */
internal class OrchestratorState(
        val logger: ScopedLogger,
        val metrics: ServiceMetrics,
        orchestratorCoroutineContext: CoroutineContext,
        val handlerCoroutineContext: CoroutineContext
) {
    /**
     * Data handlers keyed by bulk data category; handleRegister keeps this to at most one handler
     * per category.
     */
    private val connectivityHandlers = mutableMapOf<Int, ConnectivityBulkDataHandler>()
    /**
     * Capability APIs keyed by the id returned from identifyAccessory(). A second API reporting an
     * id already present is ignored rather than replacing the first.
     */
    private val accessoryCapabilityApis = mutableMapOf<String, BulkDataCapabilityApi>()

    /**
     * Started when the object is constructed, on orchestratorCoroutineContext. The actor builder's
     * default channel has no buffer, so send suspends until the loop takes the message, and each
     * caller learns the outcome only through its message's ack.
     */
    val actor: SendChannel<OrchestratorMessage> = GlobalScope.actor<OrchestratorMessage>(orchestratorCoroutineContext) {

        // Messages are handled strictly in arrival order; while one branch is suspended, every
        // later message waits.
        for (message in channel) {
            @Suppress("UNUSED_EXPRESSION")
            when (message) {
                is OrchestratorMessage.RegisterHandler -> {
                    handleRegister(
                            message.category,
                            message.connectivityBulkDataHandler,
                            message.ack
                    )
                }
                is OrchestratorMessage.DeregisterHandler -> {
                    // Removing a category that has no handler does nothing, and the ack still
                    // completes, so calling the deregister function twice does not fail.
                    connectivityHandlers.remove(message.category)
                    message.ack.complete(Unit)
                }
                is OrchestratorMessage.GetHandlers -> {
                    // toMap() hands back a copy, so the caller's view does not change when later
                    // messages register or remove handlers.
                    message.ack.complete(connectivityHandlers.toMap())
                }
                is OrchestratorMessage.RegisterApi -> {
                    handleRegisterApi(message.bulkDataCapabilityApi)
                    message.ack.complete(Unit)
                }
                is OrchestratorMessage.DeregisterApi -> {
                    handleDeregisterApi(message.bulkDataCapabilityApi)
                    message.ack.complete(Unit)
                }
                is OrchestratorMessage.OnNotifyIncomingDataAvailable -> {
                    handleOnNotifyIncomingDataAvailable(
                            message.bulkDataCapabilityApi,
                            message.category,
                            message.dataIdentifier,
                            message.callback
                    )
                    // Completes once the handler coroutine has been launched, or right away if no
                    // handler exists for the category; it never waits for the handler to finish.
                    message.ack.complete(Unit)
                }
                is OrchestratorMessage.OnReceiveOutgoingManifestRequest -> {
                    handleOnReceiveOutgoingManifestRequest(
                            message.category,
                            message.manifestOptions,
                            message.bulkDataCapabilityApi,
                            message.callback
                    )
                    message.ack.complete(Unit)
                }
                is OrchestratorMessage.GetIncomingManifest -> {
                    withBulkDataCapabilityApi(message.accessoryId, message.ack) { capabilityApi ->
                        capabilityApi.getIncomingManifest(
                                message.category,
                                message.manifestOptions,
                                message.callback
                        )
                        // Completed only after the capability call returns; if that call throws,
                        // the ack is completed exceptionally instead.
                        message.ack.complete(Unit)
                    }
                }
                is OrchestratorMessage.SendOutgoingManifest -> {
                    withBulkDataCapabilityApi(message.accessoryId, message.ack) { capabilityApi ->
                        capabilityApi.sendOutgoingManifest(
                                message.category,
                                message.manifestEntries,
                                message.callback
                        )
                        message.ack.complete(Unit)
                    }
                }
                is OrchestratorMessage.StartIncomingBulkDataSession -> {
                    withBulkDataCapabilityApi(message.accessoryId, message.ack) { capabilityApi ->
                        capabilityApi.startIncomingBulkDataSession(
                                message.dataIdentifier,
                                message.category,
                                message.blockStartIndex,
                                message.blockReceivedCallback,
                                message.sessionStartCallback,
                                message.sessionCompleteCallback,
                                message.sessionAbortCallback
                        )
                        message.ack.complete(Unit)
                    }
                }
                is OrchestratorMessage.NotifyOutgoingDataAvailable -> {
                    withBulkDataCapabilityApi(message.accessoryId, message.ack) { capabilityApi ->
                        capabilityApi.notifyOutgoingDataAvailable(
                                message.category,
                                message.dataIdentifier,
                                message.callback
                        )
                        message.ack.complete(Unit)
                    }
                }
                is OrchestratorMessage.GetCapabilityApis -> {
                    // A copy of the accessory-to-API map as it stood when this message was
                    // processed, like GetHandlers.
                    message.ack.complete(accessoryCapabilityApis.toMap())
                }
            }.exhaustive // note that "when" is used as an expression here!
        }
    }


    /**
     * Because this is inline, the block runs directly in the actor loop. On success the block
     * itself must complete the ack. This helper completes it exceptionally when the block throws
     * an Exception, or when accessoryId has no registered API.
     */
    private suspend inline fun withBulkDataCapabilityApi(
            accessoryId: String,
            ack: CompletableDeferred<Unit>,
            block: suspend (capabilityApi: BulkDataCapabilityApi) -> Unit
    ) {
        // Both the try value (Unit) and the catch value (the Boolean from completeExceptionally)
        // are non-null, so the elvis fallback runs only when the lookup returns null.
        accessoryCapabilityApis[accessoryId]?.run {
            try {
                block(this)
            } catch (e: Exception) {
                ack.completeExceptionally(e)
            }
        } ?: run {
            logger.error("Accessory with id : ${accessoryRedactedName()} not registered with Connectivity Bulk Data Orchestrator")
            ack.completeExceptionally(ConnectivityBulkDataApiError.AccessoryNotRegistered("Accessory ${accessoryRedactedName()} not registered"))
        }
    }

    /**
     * Replies through ack with either an error or a deregistration function. For example,
     * registering for category 5 while a handler for 5 is present fails with
     * HandlerAlreadyRegistered and leaves the existing handler in place.
     */
    private fun handleRegister(
            category: Int,
            connectivityBulkDataHandler: ConnectivityBulkDataHandler,
            ack: CompletableDeferred<suspend () -> Unit>
    ) {

        // Checked before the duplicate test, so an invalid category is never stored in the map.
        if (!BulkDataCategory.isValidCategory(category)) {
            logger.error("Can't register Connectivity Bulk Data Handler, because category ${category} is invalid")
            ack.completeExceptionally(ConnectivityBulkDataApiError.InvalidCategory("Category ${category} is invalid"))
            return
        }
        if (connectivityHandlers.containsKey(category)) {
            logger.error("Connectivity Bulk Data Handler for the category ${category} already registered")
            ack.completeExceptionally(ConnectivityBulkDataApiError.HandlerAlreadyRegistered("Handler for category ${category} already registered"))
            return
        }
        connectivityHandlers[category] = connectivityBulkDataHandler
        logger.debug("Connectivity Bulk Data Handler for the category ${category} successfully registered")

        // the caller gets a suspend function that deregisters this handler through the actor
        ack.complete(suspend {
            // The returned function must be called from outside the actor loop. A send on the
            // unbuffered channel from inside the loop would wait for a receive that the suspended
            // loop can never make.
            val deregisterAcknowledgement = CompletableDeferred<Unit>()
            actor.send(OrchestratorMessage.DeregisterHandler(category, deregisterAcknowledgement))
            // The caller resumes only after the DeregisterHandler message has been processed and
            // the category removed.
            deregisterAcknowledgement.await()
        })
    }

    /**
     * Stores the API under its accessory id, then tells every registered handler about the new
     * accessory. With three handlers registered, three separate coroutines are launched and none
     * is awaited.
     */
    private fun handleRegisterApi(bulkDataCapabilityApi: BulkDataCapabilityApi) {
        metrics.metrics.run {
            val event = createMetricEvent(metrics.serviceName, "registerApi")
            try {
                val accessoryId = bulkDataCapabilityApi.identifyAccessory()

                // The counter is 1.0 for a duplicate and 0.0 for a new accessory, so each
                // registerApi event carries it exactly once.
                if (accessoryCapabilityApis.containsKey(accessoryId)) {
                    event.addCounter("accessoryAlreadyRegistered", 1.0)
                    logger.warn("Accessory with id: ${accessoryRedactedName()} is already registered")
                    // run is inline, so this return leaves handleRegisterApi. Handlers are not
                    // notified again for a known accessory, but the finally block still records
                    // the event.
                    return
                } else {
                    event.addCounter("accessoryAlreadyRegistered", 0.0)
                    accessoryCapabilityApis[accessoryId] = bulkDataCapabilityApi
                    logger.debug("Accessory successfully registered")
                }

                connectivityHandlers.forEach { (category, handler) ->
                    logger.debug("Invoking Register Api Handler for the data category: $category")
                    // Launched in GlobalScope on handlerCoroutineContext so a slow handler does
                    // not hold up the actor loop.
                    GlobalScope.launchInstrumented(
                            "registerApi",
                            handlerCoroutineContext
                    ) {
                        handler.handleRegisterApiRequest(accessoryId)
                    }
                }
            } finally {
                recordMetric(event, null)
            }
        }
    }

    /**
     * Removes the accessory's API and notifies every handler. The accessoryNotRegistered counter
     * is 1.0 when the id was unknown and 0.0 when an entry was removed.
     */
    private fun handleDeregisterApi(bulkDataCapabilityApi: BulkDataCapabilityApi) {
        metrics.metrics.run {
            val event = createMetricEvent(metrics.serviceName, "deregisterApi")
            try {
                // The entry is matched by the id the API reports, not by object identity, so a
                // different instance reporting the same id removes the stored one.
                val accessoryId = bulkDataCapabilityApi.identifyAccessory()

                if (accessoryCapabilityApis.containsKey(accessoryId)) {
                    event.addCounter("accessoryNotRegistered", 0.0)
                    accessoryCapabilityApis.remove(accessoryId)
                    logger.debug("Accessory with id: ${accessoryRedactedName()} successfully deregistered")
                } else {
                    event.addCounter("accessoryNotRegistered", 1.0)
                    logger.warn("Accessory with id: ${accessoryRedactedName()} is not registered")
                    // Returns from the whole function through the inline run, skipping handler
                    // notification while the finally still records the metric.
                    return
                }

                connectivityHandlers.forEach { (category, handler) ->
                    logger.debug("Invoking Deregister Api Handler for the data category: $category")
                    GlobalScope.launchInstrumented(
                            "deregisterApi",
                            handlerCoroutineContext
                    ) {
                        handler.handleDeregisterApiRequest(accessoryId)
                    }
                }
            } finally {
                recordMetric(event, null)
            }

        }
    }

    /**
     * Routes an accessory's incoming-data notification, with its accessory id and callback, to the
     * one handler registered for category. With no handler, the notification is only logged and
     * counted.
     */
    private fun handleOnNotifyIncomingDataAvailable(
            bulkDataCapabilityApi: BulkDataCapabilityApi,
            category: Int,
            dataIdentifier: DataIdentifier,
            callback: OnNotifyIncomingDataAvailableCallback
    ) = metrics.metrics.run {
        // Each call records two events: one for the operation overall and one suffixed with the
        // category. For category 7 the second is onNotifyIncomingDataAvailable.7, so counts can be
        // split per category.
        val events = listOf(
                createMetricEvent(metrics.serviceName, "onNotifyIncomingDataAvailable"),
                createMetricEvent(metrics.serviceName, "onNotifyIncomingDataAvailable.$category")
        )
        try {
            val accessoryId = bulkDataCapabilityApi.identifyAccessory()

            // The handler is looked up when the message is processed; a handler registered later
            // does not receive this notification.
            connectivityHandlers[category]?.let { handler ->
                events.addCounter("handlerNotAvailable", 0.0)
                logger.debug("Invoking the handler for incoming data available notification for the data category: $category")
                GlobalScope.launchInstrumented(
                        "onNotifyIncomingDataAvailable",
                        handlerCoroutineContext
                ) {
                    handler.handleIncomingDataAvailableNotification(
                            accessoryId,
                            category,
                            dataIdentifier,
                            callback
                    )
                }
            } ?: run {
                // A counter of 1.0 marks a notification that arrived for a category with no
                // handler.
                events.addCounter("handlerNotAvailable", 1.0)
                logger.warn("Connectivity bulk data handler not registered for the data category: $category")
            }
        } finally {
            // Recorded in finally, so both events are emitted even if identifyAccessory() throws.
            events.forEach { recordMetric(it) }
        }
    }

    /**
     * Routes an accessory's request for an outgoing manifest in the same way. The category's
     * handler receives the manifest options and the callback it answers through.
     */
    private fun handleOnReceiveOutgoingManifestRequest(
            category: Int,
            manifestOptions: ManifestOptions,
            bulkDataCapabilityApi: BulkDataCapabilityApi,
            callback: OnRequestManifestCallback
    ) = metrics.metrics.run {
        val events = listOf(
                createMetricEvent(metrics.serviceName, "onReceiveOutgoingManifestRequest"),
                createMetricEvent(metrics.serviceName, "onReceiveOutgoingManifestRequest.$category")
        )
        try {
            val accessoryId = bulkDataCapabilityApi.identifyAccessory()

            connectivityHandlers[category]?.let { handler ->
                events.addCounter("handlerNotAvailable", 0.0)
                logger.debug("Invoking the handler for receiving outgoing manifest for the data category: $category")
                GlobalScope.launchInstrumented(
                        "onReceiveOutgoingManifestRequest",
                        handlerCoroutineContext
                ) {
                    handler.handleOutgoingManifestRequest(
                            accessoryId,
                            category,
                            manifestOptions,
                            callback
                    )
                }
            } ?: run {
                // As for incoming notifications, 1.0 counts a manifest request that found no
                // handler for its category.
                events.addCounter("handlerNotAvailable", 1.0)
                logger.warn("Connectivity bulk data handler not registered for the data category: $category")
            }
        } finally {
            events.forEach { recordMetric(it) }
        }
    }

}
