package com.amazon.wellness.platform.network

import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.CompletableDeferred

/**
 * This class includes possible actions that you can do over the NetworkController
 */
sealed class NetworkActions(open val returnedValue: CompletableDeferred<*>?) {
    /**
     * Action that contains the data to return the current NetworkStatus
     */
    class GetStatus(override val returnedValue: CompletableDeferred<NetworkStatus>) :
        NetworkActions(returnedValue)

    /**
     * Action that saves a callback to be called every time there is a change on network
     * and a [Network] is available
     */
    class Subscribe(val callback: (NetworkStatus) -> Unit) : NetworkActions(null)

    /**
     * Action that remove the reference of the callback from the listener list
     */
    class Unsubscribe(val callback: (NetworkStatus) -> Unit) : NetworkActions(null)

    /**
     * Action for updating the status of the network
     */
    class UpdateStatus(val network: Network?, val networkCapabilities: NetworkCapabilities?) :
        NetworkActions(null)
}
