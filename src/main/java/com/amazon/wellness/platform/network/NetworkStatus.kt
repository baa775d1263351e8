package com.amazon.wellness.platform.network

/**
 * Represents current network status.
 *
 * @param type current network type
 */
data class NetworkStatus(val type: NetworkType, val isInternetReachable: Boolean) {
    /**
     * Define custom equals implementation in order to compare by value,
     * especially network cell generation.
     *
     * @param other compared object
     * @return true when both are equal otherwise false
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkStatus) return false

        if (this.isInternetReachable != other.isInternetReachable) return false

        // Types are compared by name because NetworkStatusCellular is a plain class and two
        // instances would otherwise never be equal.
        if (this.type.name != other.type.name) return false

        // Generation matters only when both are cellular; the name check above already ensures
        // they match.
        if (this.type is NetworkType.NetworkStatusCellular && other.type is NetworkType.NetworkStatusCellular) {
            if (this.type.generation != other.type.generation) {
                return false
            }
        }


        return true
    }

    override fun hashCode(): Int {
        // This hashes the type object itself, while equals compares type by name and generation,
        // so two equal cellular statuses may hash differently.
        var result = type.hashCode()
        result = 31 * result + if (isInternetReachable) 1 else 0
        return result
    }
}
