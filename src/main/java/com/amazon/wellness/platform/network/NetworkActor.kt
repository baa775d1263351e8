/*
 * Runs one coroutine actor that owns the last known network status and a set of subscriber
 * callbacks, taking NetworkActions messages from an unbounded channel and handling them one at a
 * time in arrival order. An UpdateStatus message is turned into a NetworkStatus by the injected
 * handler, and subscribers are called only when that status differs from the stored one. A
 * GetStatus message queries the platform again and completes the caller's deferred. When handling
 * a message throws, the error is logged, counted in a metric named after the message class, and
 * passed to the message's deferred if it has one.
 */
package com.amazon.wellness.platform.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

private const val TAG="NetworkActor"

/**
 * Create a new worker actor instance.
 *
 * This actor (worked by the thread from the internal actor's implementation)
 * handles the requests that updates the network status.
 */
fun createNetworkActor(
    connectivityManager: ConnectivityManager,
    metrics: ServiceMetrics,
    networkAndCapabilityHandler: (Network?, NetworkCapabilities?, ConnectivityManager) -> NetworkStatus
): SendChannel<NetworkActions> = GlobalScope.actor<NetworkActions>(capacity = Channel.UNLIMITED) {

    // The initial status is read from the platform once, when the actor starts, with an empty
    // subscriber set, so the first UpdateStatus is compared against this snapshot.
    val actorState = NetworkActorState(
        getStatus(
            connectivityManager,
            networkAndCapabilityHandler
        ), hashSetOf()
    )

    // The handler closes over this single state object, so every message reads and changes the
    // same status and callbacks.
    val handler =
        createMessageHandler(actorState, connectivityManager, networkAndCapabilityHandler)

    // The loop ends only when the channel is closed.
    for (msg in channel) {
        // Catching here stops one failing message from ending the loop, which would stop the
        // actor.
        try {
            handler(msg)
        } catch (e: Exception) {
            AxleLog.error(TAG, "Unexpected error in the NetworkActor", e)

            // we need to record a counter for the caught exception
            val metricEventType = msg::class.java.simpleName
            val serviceMetrics: Metrics = metrics.metrics
            // The event type is the message class name, so a failing GetStatus that throws
            // IllegalStateException records event "GetStatus" with counter
            // "UnknownException.IllegalStateException" set to 1.0.
            val metricEvent: MetricEvent =
                serviceMetrics.createMetricEvent(metrics.serviceName, metricEventType)
            try {
                metricEvent.addCounter(
                    "UnknownException.${e::class.java.simpleName}",
                    1.0
                )
            } finally {
                // The event is recorded in finally, so it is sent even if adding the counter
                // throws.
                serviceMetrics.recordMetric(metricEvent, null)
            }

            // Only messages that carry a deferred are completed here, so a caller awaiting one
            // gets the exception instead of waiting forever.
            msg.returnedValue?.completeExceptionally(e)
        }
    }
}

/**
 * Create a message handler for the network actor.
 */
private fun createMessageHandler(
    state: NetworkActorState,
    connectivityManager: ConnectivityManager,
    networkAndCapabilityHandler: (Network?, NetworkCapabilities?, ConnectivityManager) -> NetworkStatus
): (NetworkActions) -> Unit = { msg ->
    when (msg) {
        is NetworkActions.GetStatus -> handleGetStatus(
            msg.returnedValue,
            connectivityManager,
            networkAndCapabilityHandler
        )
        is NetworkActions.Subscribe -> handleSubscribe(msg.callback, state.callbacks)
        is NetworkActions.Unsubscribe -> handleUnsubscribe(msg.callback, state.callbacks)
        is NetworkActions.UpdateStatus -> handleNewNetworkStatus(
            state,
            networkAndCapabilityHandler(
                msg.network,
                msg.networkCapabilities,
                connectivityManager
            )
        )
    }
}

/**
 * Get the network status from the platform.
 */
private fun getStatus(
    connectivityManager: ConnectivityManager,
    networkAndCapabilityHandler: (Network?, NetworkCapabilities?, ConnectivityManager) -> NetworkStatus
): NetworkStatus {
    // When the capabilities come back null, the handler reports None and not reachable.
    val network = connectivityManager.activeNetwork
    val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
    return networkAndCapabilityHandler(network, networkCapabilities, connectivityManager)
}

/**
 * Create a function that returns the network status including reachable flag.
 */
fun createNetworkAndCapabilityHandler(): (Network?, NetworkCapabilities?, ConnectivityManager) -> NetworkStatus =
    { network, networkCapabilities, connectivityManager ->
        var status = NetworkStatus(NetworkType.NetworkStatusNone, false)
        val activeCapabilities = networkCapabilities ?: network?.let{
            // The platform is queried only when no capabilities were passed and a network is
            // known; if both are null the result stays None, not reachable.
            connectivityManager.getNetworkCapabilities(network)
        }
        if (activeCapabilities != null) {
            // Both flags are required, so a network that offers internet but is not yet validated
            // reports false.
            val isInternetReachable =
                activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            status =
                when {
                    // Cellular is checked first, so a network that reports both cellular and Wi-Fi
                    // transports counts as cellular.
                    activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        // The generation comes from the per-network info, which may be null.
                        val cellularNetworkInfo: NetworkInfo? = connectivityManager.getNetworkInfo(network)
                        val cellularGeneration =
                            CellularGeneration.fromNetworkInfo(cellularNetworkInfo)
                        NetworkStatus(
                            NetworkType.NetworkStatusCellular(
                                cellularGeneration
                            ), isInternetReachable
                        )
                    }
                    activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        NetworkStatus(NetworkType.NetworkStatusWiFi, isInternetReachable)
                    }
                    else -> {
                        // Any other transport, for example Ethernet, falls here and keeps the
                        // reachability flag.
                        NetworkStatus(NetworkType.NetworkStatusOther, isInternetReachable)
                    }
                }
        }
        status
    }

/**
 * Send the current network status from the platform to the client.
 */
private fun handleGetStatus(
    status: CompletableDeferred<NetworkStatus>,
    connectivityManager: ConnectivityManager,
    networkAndCapabilityHandler: (Network?, NetworkCapabilities?, ConnectivityManager) -> NetworkStatus
) {
    // This reads the platform again instead of the stored state, and it neither updates that state
    // nor notifies subscribers.
    status.complete(getStatus(connectivityManager, networkAndCapabilityHandler))
}

/**
 * Add new callback to the set of callbacks.
 */
private fun handleSubscribe(
    callback: NetworkStatusCallback,
    callbacks: MutableSet<NetworkStatusCallback>
) {
    // The set ignores a second subscribe with the same callback object.
    callbacks.add(callback)
}

/**
 * Remove the callback from the set of callbacks.
 */
private fun handleUnsubscribe(
    callback: NetworkStatusCallback,
    callbacks: MutableSet<NetworkStatusCallback>
) {
    // Removing needs the same callback object that was subscribed; an unknown one is a no-op.
    callbacks.remove(callback)
}

/**
 * Invoke callbacks on network status change, if the new network status differs from the one
 * already set in the actor, and set the new status.
 */
private fun handleNewNetworkStatus(currentState: NetworkActorState, newNetworkStatus: NetworkStatus) {
    // This uses NetworkStatus.equals, which compares the type name, the reachability flag and the
    // cellular generation, so a change from one cellular generation to another counts as a change.
    if (currentState.status != newNetworkStatus) {
        AxleLog.debug(
            TAG,
            "Network status changed from ${currentState.status} to $newNetworkStatus"
        )
        // The new status is stored before the callbacks run, and the callbacks run on the actor,
        // so a slow callback delays every later message.
        currentState.status = newNetworkStatus
        currentState.callbacks.forEach { callback ->
            try {
                callback(newNetworkStatus)
            } catch (e: Exception) {
                // An exception from one callback is logged and the remaining callbacks still run.
                AxleLog.error(TAG, "Error in a network status change handler $callback", e)
            }
        }
    }
}
