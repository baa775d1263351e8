package com.amazon.wellness.connectivity.downchannel.storage

import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.sync.withLock

internal class MemoryCachingDestinationDownChannelStore(
    override val destination: Destination,
    internal val persistence: DownChannelDataStore,
    private val millisecondTimestampSupplier: () -> Long = System::currentTimeMillis,
    metrics: Metrics,
    writeContext: CoroutineContext = Dispatchers.IO
) : DestinationDownChannelPersistence {

    private val cache = Cache()
    private val serviceMetrics = ServiceMetrics(metrics, "MemoryCachingDestinationDownChannelStoreMetrics")

    @OptIn(ObsoleteCoroutinesApi::class)
    private val writeActor = GlobalScope.actor<suspend () -> Unit>(context = writeContext, capacity = Channel.UNLIMITED) {
        for (msg in channel) { // iterate over incoming messages
            // A failing message would end this loop, but writeOperation catches exceptions inside
            // each message so later writes still run.
            msg()
        }
    }

    override suspend fun getLastSyncedData(personId: String): List<DownChannelRecord> {
        return serviceMetrics.decorate(MemoryCachingDestinationDownChannelStoreMetrics.Methods.GetLastSyncedData.getOperationName(destination)) {
            when (val cached = hydratedCache(personId, sourceMetricsMethod = MemoryCachingDestinationDownChannelStoreMetrics.Methods.GetLastSyncedData)) {
                is CacheState.Data -> cached.records
                is CacheState.NoData -> listOf()
            }
        }
    }

    override suspend fun putData(
        personId: String,
        traceId: String,
        deviceSyncDetails: SyncDetails?,
        domainPayloads: Map<String, DownChannelPayload>
    ) {
        writeOperation {
            val cachedBeforePut: CacheState = hydratedCache(personId, sourceMetricsMethod = MemoryCachingDestinationDownChannelStoreMetrics.Methods.PutData)
            // The state is read before the new records are written, so it reflects the stored
            // trace. A different traceId deletes that person's stored data for this destination
            // before the new payloads are put.
            if (cachedBeforePut is CacheState.Data && traceId != cachedBeforePut.traceId) {
                // Evict the previous trace as it is no longer valid.
                persistence.deleteData(personId, destination)
            }
            persistence.putData(personId, destination, traceId, deviceSyncDetails, domainPayloads)

            // A single timestamp is used for every record in the put, so creation and last-update
            // times are equal across all of them.
            val updateTimeStamp = millisecondTimestampSupplier()
            val cacheEntries = domainPayloads.map { payload ->
                DownChannelRecord(
                    traceId = traceId,
                    domain = payload.key,
                    originalSyncDetails = deviceSyncDetails,
                    payload = payload.value,
                    creationTimeMillis = updateTimeStamp,
                    lastUpdatedTimeMillis = updateTimeStamp,
                )
            }

            cache.mutex.withLock {
                cache.state = when {
                    // If we previously had data for the same person and trace, append it instead of overwriting it.
                    cachedBeforePut is CacheState.Data && traceId == cachedBeforePut.traceId -> {
                        cachedBeforePut.copy(records = cachedBeforePut.records + cacheEntries)
                    }
                    else -> CacheState.Data(
                        personId = personId,
                        traceId = traceId,
                        records = cacheEntries,
                    )
                }
            }
        }
    }

    suspend fun deleteData(personId: String) {
        writeOperation {
            // Wipe all persisted data for this person + destination.
            persistence.deleteData(personId, destination)

            // Evict all cached records for this person from memory.
            cache.mutex.withLock {
                // NoData for the person marks the cache as loaded and empty, so later reads skip
                // persistence until another write.
                cache.state = CacheState.NoData(personId)
            }
        }
    }

    override suspend fun deleteData(personId: String, domain: String) {
        writeOperation {
            persistence.deleteData(
                personId = personId,
                destination = destination,
                domain = domain,
            )
            // Remove only the specified domain from the cache.
            cache.mutex.withLock {
                cache.state = when (val stateBeforeDelete = cache.state) {
                    is CacheState.NoData -> stateBeforeDelete
                    is CacheState.Data -> {
                        val newRecords = stateBeforeDelete.records.filter { it.domain != domain || stateBeforeDelete.personId != personId }
                        // Removing the last domain leaves no records, so the state falls back to
                        // NoData rather than holding an empty Data.
                        if (newRecords.isEmpty()) {
                            CacheState.NoData(stateBeforeDelete.personId)
                        } else {
                            stateBeforeDelete.copy(records = newRecords)
                        }
                    }
                    // A null state means nothing was cached yet, so the cache stays unloaded and
                    // the next read loads from persistence.
                    null -> null
                }.exhaustive
            }
        }
    }

    suspend fun hydratedCache(personId: String, sourceMetricsMethod: MemoryCachingDestinationDownChannelStoreMetrics.Methods): CacheState =
        cache.mutex.withLock {
            // The cache holds a single person at a time. A request for any other person replaces
            // it with a fresh read from persistence.
            cache.state?.let { state ->
                if (personId == state.personId) return state
            }

            // Read every page for this person from the persistence to add to the cache.
            val records = mutableListOf<DownChannelRecord>()
            var paginationToken: DownChannelDataStore.PaginationToken? = null
            // Each page is appended before the token comparison, so the final page is kept even
            // when the token repeats. Reading stops when a read returns the same token that was
            // passed in, so a null token from the first read ends the loop after one page.
            do {
                val readResult = persistence.getLastSyncedData(
                    personId = personId,
                    destination = destination,
                    paginationToken = paginationToken,
                )
                records.addAll(readResult.domainPayloads.orEmpty())
                // Stop once the paging token no longer changes.
                val didPagingChange = paginationToken != readResult.paginationToken
                paginationToken = readResult.paginationToken
            } while (didPagingChange)

            val state: CacheState = if (records.isEmpty()) {
                val metrics = serviceMetrics.metrics
                val event = metrics.createMetricEvent(serviceMetrics.serviceName, sourceMetricsMethod.getOperationName(destination))
                // The counter is added in try and the event is recorded in finally, so the event
                // is always recorded even if adding the counter throws.
                try {
                    event.addCounter("CacheHit.Rate", 0.0)
                } finally {
                    metrics.recordMetric(event, null)
                }
                CacheState.NoData(personId)
            } else {
                val metrics = serviceMetrics.metrics
                val event = metrics.createMetricEvent(serviceMetrics.serviceName, sourceMetricsMethod.getOperationName(destination))
                try {
                    event.addCounter("CacheHit.Rate", 1.0)
                    // Record the number of records read into the cache.
                    event.addCounter("CacheEntries.Count", records.size.toDouble())
                } finally {
                    metrics.recordMetric(event, null)
                }
                // Only records sharing the trace of the last record read are kept. This matches
                // putData, where a new trace evicts the older one.
                val traceId: String? = records.last().traceId
                CacheState.Data(
                    personId = personId,
                    traceId = traceId,
                    records = records.filter { result -> result.traceId == traceId },
                )
            }
            cache.state = state
            state
        }

    /**
     * Invokes the specified [work] within the [writeActor] to prevent interleaving of write operations. Suspends
     * until the results of the write operation are completed or exceptionally completed.
     */
    private suspend inline fun writeOperation(crossinline work: suspend () -> Unit) {
        val result = CompletableDeferred<Unit>()
        writeActor.send {
            try {
                work()
                result.complete(Unit)
            } catch (e: Exception) {
                // Only Exception subclasses are forwarded to the caller. Any other Throwable
                // escapes the message and leaves the deferred incomplete.
                result.completeExceptionally(e)
            }
        }
        // The caller suspends until its own write has finished, so a write is visible to reads
        // once this returns.
        result.await()
    }
}
