/*
 * Holds the metric names for the per-destination store: a service name, two counter names, and one
 * operation name per method.
 */
package com.amazon.wellness.connectivity.downchannel.storage

internal object MemoryCachingDestinationDownChannelStoreMetrics {
    internal const val SERVICE_NAME = "MemoryCachingDestinationDownChannelStoreMetrics"

    internal object Counters {
        internal const val CACHE_HIT_RATE = "CacheHit.Rate"
        internal const val CACHE_ENTRIES_COUNT = "CacheEntries.Count"
    }

    internal enum class Methods(private val methodName: String) {
        GetLastSyncedData("GetLastSyncedData"),
        PutData("PutData")
        ;

        /**
         * The name has no domain part, unlike the per-domain store's names.
         */
        fun getOperationName(destination: Destination): String =
            "$methodName.${destination.metricsFriendlyName}"
    }
}
