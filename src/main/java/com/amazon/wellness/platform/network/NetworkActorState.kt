/*
 * Holds the network actor's last known status and its subscriber callbacks.
 */
package com.amazon.wellness.platform.network

internal data class NetworkActorState(
    var status: NetworkStatus,
    var callbacks: MutableSet<NetworkStatusCallback>
)
