package com.amazon.wellness.connectivity.downchannel.storage

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStore.PaginationToken
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStore.ReadResult
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException.InvalidRequestException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreSQLiteContract.Queries

/**
 * Returns at most maxCount records from the person's latest sync, skipping domains already
 * returned under a token for that same sync.
 */
internal suspend fun lastSyncedDataRead(
    reporter: MetricEvent,
    store: SQLiteDownChannelDataStore,
    maxCount: Int,
    paginationToken: PaginationToken?,
    personId: String,
    destination: Destination
): ReadResult {
    // A non-positive page size could never make progress, so it is rejected before any database
    // access.
    if (maxCount <= 0) {
        throw InvalidRequestException(listOf("maxCount"), "Cannot fetch last-synced data for less than 1 domain; maxCount - $maxCount")
    }

    val supportedDomains = store.getSupportedDomainsMap()

    // A missing token still records the UnrecognizedToken metric as 0, so every call reports it.
    if (paginationToken == null) {
        reporter.addCounter("UnrecognizedToken", 0.0)
    }

    val serializedPaginationToken = paginationToken?.let { token ->
        SQLitePaginationToken.fromPaginationToken(token, supportedDomains)
            .also {
                // A token that can't be mapped onto the supported domains is counted as unrecognized
                reporter.addCounter("UnrecognizedToken", if (it == null) 1.0 else 0.0)
            }
    }

    val db = store.sqliteHelper.readableDatabase

    val latestSyncResultQuery = Queries.findLatestSync(personId)
    val latestTraceId = db.rawQuery(latestSyncResultQuery.sql, latestSyncResultQuery.selectionArgs).use { cursor ->
        if (cursor.moveToFirst()) {
            cursor.getString(store.getRequiredColumn(cursor, "trace_id"))
        } else {
            null
        }
    }

    // No sync row for this person means there is nothing to page through, so no token is returned.
    if (latestTraceId == null) {
        // No data recorded for this user
        store.logger.info("Returning empty ReadResult because there is no down-channel data recorded for the user.")
        reporter.addCounter("RecordCount", 0.0)

        return ReadResult(emptyList(), null)
    } else {
        // There is data for this user, so build a query for it
        val excludeDomains = if (serializedPaginationToken != null && latestTraceId == serializedPaginationToken.traceId) {
            // There was a pagination-token and it was for the latest sync, so exclude the domains already returned by earlier reads
            serializedPaginationToken.queriedDomains
        } else {
            setOf()
        }

        store.logger.debug("DownChannelStore received request for $destination domain-data. Received pagination-token: $serializedPaginationToken; Latest sync: $latestTraceId; Excluding domains from query: $excludeDomains")
        val destinationQuery = Queries.getDestinationDataForSync(personId, destination, latestTraceId, excludeDomains, maxCount)
        val records = db.rawQuery(destinationQuery.sql, destinationQuery.selectionArgs).use { cursor ->
            store.fetchAllDownChannelRecords(cursor)
        }

        // The next token carries every domain returned so far, e.g. {a} plus records for b and c
        // gives {a, b, c}.
        val newExcludeDomains = excludeDomains + records.map { it.domain }

        reporter.addCounter("RecordCount", records.size.toDouble())
        return ReadResult(
            records,
            SQLitePaginationToken(latestTraceId, newExcludeDomains)
                .toPaginationToken(supportedDomains)
        )
    }
}
