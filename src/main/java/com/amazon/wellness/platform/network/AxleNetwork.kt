/*
 * Keeps one process-wide network status actor and routes all access through it. init registers a
 * default-network callback and completes the deferred channel with the actor from
 * createNetworkActor. subscribe, unsubscribe and getStatus wait on that deferred, so calls made
 * before init suspend until init runs. The callback turns each connectivity event into an
 * UpdateStatus message. Capabilities come only from capability changes, and loss or unavailability
 * sends a null network.
 */
package com.amazon.wellness.platform.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import com.amazon.wellness.platform.coroutines.deferredBridge
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.shims.ConnectivityManagerNetworkCallbackShim
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.SendChannel

/**
 * Public interface for querying and receiving callbacks if network status changes.
 */
object AxleNetwork {

    /**
     * An actor that manages network subscriptions and updates. A singleton maintained across
     * the lifecycle of the process
     */
    private val actor = CompletableDeferred<SendChannel<NetworkActions>>()

    /**
     * Initialize the Network Layer
     */
    fun init(context: Context) = synchronized(actor) {
        // Checking under the lock turns repeated init calls into no-ops, so only the first
        // context's connectivity manager and metrics are used.
        if (!actor.isCompleted) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            connectivityManager.registerDefaultNetworkCallback(connectivityCallback)

            val metrics = createServiceMetrics(context, "AxleNetwork")
            actor.complete(createNetworkActor(
                connectivityManager,
                metrics,
                createNetworkAndCapabilityHandler()
            ))
        }
    }

    /**
     * Subscribe for network status updates.
     * [init] should be invoked before subscribing.
     */
    suspend fun subscribe(action: (NetworkStatus) -> Unit) = action.apply {
        // Because the body is inside apply, subscribe returns the same lambda, and that instance
        // can later be passed to unsubscribe.
        actor.await().let {
            it.send(NetworkActions.Subscribe(action))
        }
    }

    /**
     * Unsubscribe listener from network status updates. [init] should be invoked before
     * subscribing.
     */
    suspend fun unsubscribe(action: (NetworkStatus) -> Unit) {
        actor.await().let {
            it.send(NetworkActions.Unsubscribe(action))
        }
    }

    /**
     * Retrieves current network connectivity and capability information.
     */
    suspend fun getStatus(): NetworkStatus = deferredBridge {
        // The lambda parameter goes inside GetStatus so the actor can reply through it, and
        // deferredBridge turns that reply into this function's result.
        actor.await().let { channel ->
            channel.send(NetworkActions.GetStatus(it))
        }
    }

    /**
     * Forwards default network changes to the actor as status updates.
     */
    private val connectivityCallback = object : ConnectivityManagerNetworkCallbackShim() {
        override fun onAvailable(network: Network) {
            // runBlocking holds the callback thread until the actor accepts the message, so
            // updates reach the channel in callback order.
            runBlocking {
                actor.await().send(NetworkActions.UpdateStatus(
                    network,
                    null
                ))
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // Only this event carries capabilities. Every other event sends null for them.
            runBlocking {
                actor.await().send(NetworkActions.UpdateStatus(
                    network,
                    networkCapabilities
                ))
            }
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            runBlocking {
                actor.await().send(NetworkActions.UpdateStatus(
                    network,
                    null
                ))
            }
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            runBlocking {
                actor.await().send(NetworkActions.UpdateStatus(
                    network,
                    null
                ))
            }
        }

        // A null network tells the actor there is no default network.
        override fun onLost(network: Network) {
            runBlocking {
                actor.await().send(NetworkActions.UpdateStatus(
                    null,
                    null
                ))
            }
        }

        // Handled the same way as onLost, with both fields null.
        override fun onUnavailable() {
            runBlocking {
                actor.await().send(NetworkActions.UpdateStatus(
                    null,
                    null
                ))
            }
        }
    }
}
