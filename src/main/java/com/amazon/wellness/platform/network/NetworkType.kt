/*
 * Lists the network kinds, each with a name that NetworkStatus.equals compares; only the cellular
 * kind carries a generation, which may be null.
 */
package com.amazon.wellness.platform.network

/**
 * Possible current supported network types
 */
sealed class NetworkType(val name: String) {
    class NetworkStatusCellular(val generation: CellularGeneration?) : NetworkType("Cellular")
    object NetworkStatusWiFi : NetworkType("WiFi")
    object NetworkStatusOther : NetworkType("Other")
    object NetworkStatusNone : NetworkType("None")
}
