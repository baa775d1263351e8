package com.amazon.wellness.connectivity.downchannel.storage

/**
 * Returns the down-channel data stored for the given destination + domain for the given person-id from the latest sync.
 * @param destination the data-destination to fetch data for
 * @param domain the domain to read
 * @return either the data found in the store, or null if there is no data for the given domain
 */
internal fun lastSyncedDomainRead(
    store: SQLiteDownChannelDataStore,
    personId: String,
    destination: Destination,
    domain: String
): DownChannelRecord? {
    // Only the latest sync is consulted; domain data from earlier syncs is never returned.
    val query = DownChannelDataStoreSQLiteContract.Queries.getDomainDataForLatestSync(personId, destination, domain)
    // The cursor is closed by use even when reading the record throws.
    return store.sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
        store.fetchSingleDownChannelRecord(cursor)
    }
}
