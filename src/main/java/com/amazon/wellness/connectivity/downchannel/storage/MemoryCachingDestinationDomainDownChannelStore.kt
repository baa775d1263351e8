/*
 * Returns one person's last synced down-channel record for a single fixed domain by asking a wider
 * per-destination store and keeping the first record whose domain matches. Each lookup runs inside
 * a metrics event named after the method, destination and domain.
 */
package com.amazon.wellness.connectivity.downchannel.storage

import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * Memory caching implementation of a [DestinationDomainDownChannelCache]. Data is only served
 * for a single destination and domain.
 *
 * @param persistence the downstream [DestinationDownChannelCache] to delegate persistence to
 */
internal class MemoryCachingDestinationDomainDownChannelStore(
    val domain: String,
    override val destination: Destination,
    private val persistence: DestinationDownChannelCache,
    metrics: Metrics
) : DestinationDomainDownChannelCache {

    private val serviceMetrics: ServiceMetrics = ServiceMetrics(metrics, MemoryCachingDestinationDomainDownChannelStoreMetrics.SERVICE_NAME)

    override suspend fun getLastSyncedData(personId: String): DownChannelRecord? =
        serviceMetrics.event(
            MemoryCachingDestinationDomainDownChannelStoreMetrics.Methods.GetLastSyncedData.getOperationName(destination, domain)
        ) {
            val allData = persistence.getLastSyncedData(personId)
            // A null result from persistence or no matching domain gives null, and when several
            // records share the domain only the first in list order is returned.
            return allData?.firstOrNull {
                it.domain == domain
            }
        }
}

private object MemoryCachingDestinationDomainDownChannelStoreMetrics {
    internal const val SERVICE_NAME = "MemoryCachingDestinationDomainDownChannelStore"

    internal enum class Methods(private val methodName: String) {
        GetLastSyncedData("GetLastSyncedData")
        ;

        /**
         * The name is built as "GetLastSyncedData.<metricsFriendlyName>.<domain>", so each
         * destination and domain pair gets its own operation name.
         */
        fun getOperationName(destination: Destination, domain: String): String =
            "$methodName.${destination.metricsFriendlyName}.$domain"
    }
}
