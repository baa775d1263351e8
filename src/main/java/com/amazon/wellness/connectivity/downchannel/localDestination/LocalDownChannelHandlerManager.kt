/*
 * Accepts down-channel subscriptions for a subscriber, checks each one with the validator, and
 * passes them, grouped by subscription id, to the HTTP ingestion handler along with the local
 * persistence. Deregistration forwards a subscription id to that same handler. Both calls run
 * inside service metrics under their own names.
 */
package com.amazon.wellness.connectivity.downchannel.localDestination

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.DownChannelDataSubscriber
import com.amazon.wellness.connectivity.downchannel.HttpIngestionServiceFitnessDataHandler
import com.amazon.wellness.connectivity.downchannel.storage.Destination
import com.amazon.wellness.connectivity.downchannel.storage.DestinationDownChannelPersistence
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

class LocalDownChannelHandlerManager(
    private val persistence: DestinationDownChannelPersistence,
    @Suppress("UnusedPrivateProperty")
    private val authentication: Authentication,
    private val localDownChannelSubscriptionValidator: DownChannelSubscriptionValidator,
    metrics: Metrics,
    logger: Logger,
    private val ingestionServiceFitnessDataHandler: HttpIngestionServiceFitnessDataHandler,
) {
    init {
        // Throws IllegalArgumentException at construction for any non-local persistence, so every
        // registration below carries local persistence.
        require(persistence.destination == Destination.Local) { "Persistence destination is not local" }
    }

    private val localLogger = ScopedLogger(logger, "BluetoothConnectivity", "DDC")

    private val serviceMetrics =
        ServiceMetrics(metrics, "LocalDownChannelHandlerManager")

    /**
     * Runs inside serviceMetrics.decorate under "Register", so a thrown InvalidSubscription passes
     * through the tracked block.
     */
    suspend fun register(
        subscriber: DownChannelDataSubscriber,
        subscriptions: List<DownChannelSubscription>
    ) = serviceMetrics.decorate("Register") {
        localLogger.debug(
            "LocalDownChannelHandlerManager registering Subscriber: ${subscriber.subscriberTag}  " +
                    "with subscriptions ${subscriptions.map { it.subscriptionId }}"
        )

        // groupBy keeps ids in order of first appearance, and null ids form their own group; ids
        // [a, b, a] give group a with two subscriptions, then group b.
        subscriptions.groupBy { it.subscriptionId }.forEach { (subscriptionId: String?, downChannelSubscription: List<DownChannelSubscription>) ->
            // check if this is a valid subscription (ie, can be handled by us)
            downChannelSubscription.forEach { downChannelSubscription ->
                if (!localDownChannelSubscriptionValidator.isSupported(
                        downChannelSubscription
                    )
                ) {
                    // One unsupported subscription ends the whole call, but groups already handed
                    // to the handler in earlier iterations stay registered.
                    throw LocalDownChannelException.InvalidSubscription("Invalid subscription")
                }
            }

            // A null id throws only after every subscription in its group passed validation.
            ingestionServiceFitnessDataHandler.register(
                subscriptionId ?: throw LocalDownChannelException.InvalidSubscription("Invalid subscription"),
                subscriber, persistence, downChannelSubscription
            )
        }
    }

    /**
     * Unlike register, this is not a suspend function; it only logs and forwards the id.
     */
    fun deregister(subscriptionId: String) = serviceMetrics.decorate("Deregister") {
        localLogger.debug("LocalDownChannel manager de-registered for $subscriptionId")
        ingestionServiceFitnessDataHandler.deregister(subscriptionId)
    }
}
