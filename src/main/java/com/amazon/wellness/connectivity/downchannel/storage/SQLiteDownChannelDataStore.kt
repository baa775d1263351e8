/*
 * Stores down-channel domain data per person and destination in an SQLite table, and serves it
 * back in pages from the most recent sync. Every public read, write and delete goes through
 * sqliteOpWithMetrics. That wrapper opens a metric event named after the operation and runs the
 * work on sqliteContext, where private helpers run queries built by Queries and turn cursor rows
 * into DownChannelRecord objects. Paging state travels in a token that holds the latest trace id
 * and the domains already returned, encoded against the ordinals of the supported domains.
 * Construction also starts background cleanup: all rows are wiped on logout and on login start,
 * and a device's rows are deleted when that device is removed.
 */
package com.amazon.wellness.connectivity.downchannel.storage

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStore.PaginationToken
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStore.ReadResult
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException.DataStoreIOException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException.InvalidRequestException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException.InvalidStoreStateException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreSQLiteContract.DownChannelDomainData.Values
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreSQLiteContract.Queries
import com.amazon.wellness.connectivity.utility.getPersonIdSafely
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.Closeable
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SQLite-backed [DownChannelDataStore].
 *
 * All sqlite read/write operations are performed on [sqliteContext] ([Dispatchers.IO] by default).
 */
class SQLiteDownChannelDataStore(
    context: Context,
    logger: Logger,
    metrics: Metrics,
    private val supportedDomainsProvider: SupportedDomainsProvider,
    private val authentication: Authentication,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit = RegisterAxleLifecycleHandlerReference,
    private val timestampSupplier: () -> Long = CurrentTimeMillisReference,
    private val sqliteContext: CoroutineContext = Dispatchers.IO
) : DownChannelDataStore, LifecycleHandler, Closeable {

    /**
     * Wraps the injected metrics under the "DownChannelStore.SQLite" service name. The helper and
     * sqliteOpWithMetrics both report through this property, not through the constructor parameter
     * it shadows.
     */
    private val metrics = ServiceMetrics(metrics, "DownChannelStore.SQLite")
    /**
     * SQLiteOpenHelper opens the database lazily on the first readableDatabase or writableDatabase
     * access below, and close releases it.
     */
    private val sqliteHelper: SQLiteOpenHelper = DownChannelSQLiteHelper(context, this.metrics.bindMethodName("Database"))
    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "DownChannelStore.SQLite")
    /**
     * Converts SyncDetails to and from the JSON text kept in the sync_details column.
     */
    private val mapper: ObjectMapper = jacksonObjectMapper()

    init {
        // Wire up lifecycle management (delete all data on logout and login start) and data removal on device deletion
        lifecycleRegistrationFn(context, object : LifecycleHandler {
            override suspend fun onLogout(context: Context) {
                deleteAllData()
            }

            override suspend fun onLoginStart(context: Context) {
                deleteAllData()
            }
        })
        GlobalScope.launch {
            // Each event from the device-change channel is handled by this lambda, inside a
            // coroutine launched in GlobalScope rather than in a scope owned by this store.
            deviceChangeEventChannel.receive { event ->
                // Only device removals cause a delete; other device change events leave stored
                // data untouched.
                if (event.name != DeviceChangeEventName.Remove) {
                    return@receive
                }

                // Without a resolvable person id there is no owner to scope the delete to, so the
                // event is dropped.
                val personId = authentication.getPersonIdSafely(logger) ?: return@receive

                // Removes every row for that person under the removed device's destination,
                // through the same metered path as a direct deleteData call.
                deleteData(personId, Destination.ConnectedDevice(event.deviceType))
            }
        }
    }

    /**
     * The metric name depends on the destination. readLastSyncedPage explains how the token moves
     * forward between calls.
     */
    override suspend fun getLastSyncedData(personId: String,
                                           destination: Destination,
                                           paginationToken: DownChannelDataStore.PaginationToken?,
                                           maxCount: Int): DownChannelDataStore.ReadResult {
        return sqliteOpWithMetrics(DownChannelStoreMetrics.Methods.getDestinationData(destination)) {
            readLastSyncedPage(personId, destination, paginationToken, maxCount)
        }
    }

    /**
     * Single-domain read from the latest sync, returning null when that domain has no row. Unlike
     * the paged read it takes no token and does not look up the supported domains.
     */
    suspend fun getLastSyncedData(personId: String,
                                  destination: Destination,
                                  domain: String): DownChannelRecord? {
        return sqliteOpWithMetrics("GetDomainData") {
            readDomainRecord(personId, destination, domain)
        }
    }

    /**
     * Writes one row for each entry of domainPayloads, all in one transaction, so either every
     * domain is stored or none is.
     */
    override suspend fun putData(personId: String,
                                 destination: Destination,
                                 traceId: String,
                                 deviceSyncDetails: SyncDetails?,
                                 domainPayloads: Map<String, DownChannelPayload>,
                                 options: DownChannelDataStore.PutOptions) {
        return sqliteOpWithMetrics("PutDomainData") {
            writeDomainData(
                personId = personId,
                destination = destination,
                traceId = traceId,
                deviceSyncDetails = deviceSyncDetails,
                domainPayloads = domainPayloads
            )
        }
    }

    override suspend fun deleteData(personId: String, destination: Destination, domain: String) {
        // RecordCount for this event is the number of matching rows removed for that single
        // domain.
        return sqliteOpWithMetrics("DeleteDomainData") {
            deleteDomainRows(personId, destination, domain)
        }
    }

    override suspend fun deleteData(personId: String, destination: Destination) {
        // Like the paged read, the metric name is chosen per destination.
        return sqliteOpWithMetrics(DownChannelStoreMetrics.Methods.deleteDestinationData(destination)) {
            deleteDestinationRows(personId, destination)
        }
    }

    override suspend fun deleteData(personId: String) {
        // Removes the person's rows across every destination and domain.
        return sqliteOpWithMetrics("DeletePersonData") {
            deletePersonRows(personId)
        }
    }

    /**
     * Called by the lifecycle handler on logout and on login start. No RecordCount is recorded,
     * because deleteAllRows does not use the event.
     */
    suspend fun deleteAllData() {
        return sqliteOpWithMetrics("DeleteAllData") {
            deleteAllRows()
        }
    }

    /**
     * Closes the database held by sqliteHelper.
     */
    override fun close() {
        sqliteHelper.close()
    }

    /**
     * The block is crossinline because it is called from inside the lambdas passed to decorate and
     * withContext. The MetricEvent supplied by decorate becomes the block's receiver, which is how
     * helpers such as deleteDomainRows add counters.
     */
    private suspend inline fun <T> sqliteOpWithMetrics(methodName: String, crossinline block: suspend MetricEvent.() -> T): T {
        return metrics.decorate(methodName) { event ->
            withContext(sqliteContext) {
                block(event)
            }
        }
    }

    /** Maps each supported domain key to its ordinal. */
    private suspend fun getSupportedDomainsMap(): Map<String, Byte> {
        // If two supported domains share a key, associate keeps the ordinal of the last one. The
        // same map is used both to decode an incoming token and to encode the outgoing one.
        return supportedDomainsProvider.getSupportedDomains().associate { it.key to it.ordinal }
    }

    /**
     * A schema mismatch surfaces as InvalidStoreStateException instead of the
     * IllegalArgumentException thrown by getColumnIndexOrThrow.
     */
    private fun Cursor.getRequiredColumn(columnName: String): Int {
        return try {
            getColumnIndexOrThrow(columnName)
        } catch (e: IllegalArgumentException) {
            throw DownChannelDataStoreException.InvalidStoreStateException(
                "Required column $columnName is missing from down-channel SQLite table", e)
        }
    }

    private fun Cursor.fetchSingleDownChannelRecord(): DownChannelRecord? {
        // Only the first row is mapped and any further rows are ignored; an empty cursor yields
        // null.
        return if (moveToFirst()) asDownChannelRecord() else null
    }

    private fun Cursor.fetchAllDownChannelRecords(): List<DownChannelRecord> {
        val list = mutableListOf<DownChannelRecord>()
        // A fresh cursor sits before the first row, so moveToNext visits every row; an empty
        // cursor gives an empty list.
        while (moveToNext()) {
            list.add(asDownChannelRecord())
        }
        return list
    }

    /**
     * Each column is looked up by name, so column order in the query does not matter. Bad data in
     * a row (missing column, unknown format, unparsable JSON) ends as InvalidStoreStateException,
     * while other exception types are rethrown unchanged.
     */
    private fun Cursor.asDownChannelRecord(): DownChannelRecord {
        val traceId = getString(getRequiredColumn("trace_id"))
        val domain = getString(getRequiredColumn("domain_key"))
        val syncDetailsJson = getString(getRequiredColumn("sync_details"))
        val payloadFormat = getString(getRequiredColumn("data_format"))
        val payload = getString(getRequiredColumn("data"))
        val createdAt = getLong(getRequiredColumn("created_at"))
        val updatedAt = getLong(getRequiredColumn("updated_at"))
        // A format that convertFormatAndDataToPayload does not recognize comes back as null and is
        // treated as corrupt stored data.
        val domainPayload = DownChannelDataStoreSQLiteContract.DownChannelDomainData.Values
            .convertFormatAndDataToPayload(payloadFormat, payload)
            ?: throw DownChannelDataStoreException.InvalidStoreStateException(
                "Unable to read domain data from the down-channel store, unrecognized format: $payloadFormat")
        val syncDetails = try {
            mapper.readValue(syncDetailsJson, SyncDetails::class.java)
        } catch (e: Exception) {
            when (e) {
                is IOException, is JsonParseException, is JsonMappingException ->
                    throw DownChannelDataStoreException.InvalidStoreStateException(
                        "Unable to parse the syncDetails in the down-channel store as JSON: $syncDetailsJson", e)
                else -> throw e
            }
        }
        return DownChannelRecord(traceId, domain, syncDetails, domainPayload, createdAt, updatedAt)
    }

    /**
     * Returns at most maxCount records from the latest sync, skipping domains listed in a matching
     * token. Example: latest sync T holds domains a, b and c, and maxCount is 2. A call with no
     * token excludes nothing and returns, say, a and b with token (T, {a, b}). The next call
     * excludes those two and returns c with token (T, {a, b, c}). A further call returns no
     * records but still returns a token. If a newer sync U is written between calls, the old
     * token's trace id no longer matches and paging restarts from U with nothing excluded.
     */
    private suspend fun MetricEvent.readLastSyncedPage(
        personId: String,
        destination: Destination,
        paginationToken: PaginationToken?,
        maxCount: Int
    ): ReadResult {
        // Checked before any database or provider work; zero and negative page sizes are both
        // rejected.
        if (maxCount <= 0) {
            throw InvalidRequestException(listOf("maxCount"), "Cannot fetch last-synced data for less than 1 domain; maxCount - $maxCount")
        }

        val supportedDomains = getSupportedDomainsMap()

        if (paginationToken == null) {
            // Recording 0 here means UnrecognizedToken is reported on every call, with 1 only when
            // a supplied token fails to decode.
            addCounter("UnrecognizedToken", 0.0)
        }

        // A token that cannot be decoded becomes null and is then handled like no token, so the
        // read starts again from the first page.
        val serializedPaginationToken = paginationToken?.let { token ->
            SQLitePaginationToken.fromPaginationToken(token, supportedDomains)
                .also {
                    // A token that can't be mapped onto the supported domains is counted as unrecognized
                    addCounter("UnrecognizedToken", if (it == null) 1.0 else 0.0)
                }
        }

        val db = sqliteHelper.readableDatabase

        val latestSyncResultQuery = Queries.findLatestSync(personId)
        // findLatestSync receives only the person id, not the destination. Only the first row's
        // trace_id is used.
        val latestTraceId = db.rawQuery(latestSyncResultQuery.sql, latestSyncResultQuery.selectionArgs).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getRequiredColumn("trace_id"))
            } else {
                null
            }
        }

        if (latestTraceId == null) {
            // No data recorded for this user
            logger.info("Returning empty ReadResult because there is no down-channel data recorded for the user.")
            // An empty result carries a null token, which differs from the data-exists case where
            // a token is always built.
            addCounter("RecordCount", 0.0)

            return ReadResult(emptyList(), null)
        } else {
            // There is data for this user, so build a query for it
            val excludeDomains = if (serializedPaginationToken != null && latestTraceId == serializedPaginationToken.traceId) {
                // There was a pagination-token and it was for the latest sync, so exclude the domains already returned by earlier reads
                serializedPaginationToken.queriedDomains
            } else {
                // Without a token for the current latest sync, nothing is excluded and the page
                // starts from the beginning of that sync.
                setOf()
            }

            logger.debug("DownChannelStore received request for $destination domain-data. Received pagination-token: $serializedPaginationToken; Latest sync: $latestTraceId; Excluding domains from query: $excludeDomains")
            // Both the exclusion set and maxCount are passed to the query builder, so filtering
            // and limiting happen inside SQLite.
            val destinationQuery = Queries.getDestinationDataForSync(personId, destination, latestTraceId, excludeDomains, maxCount)
            val records = db.rawQuery(destinationQuery.sql, destinationQuery.selectionArgs).use { cursor ->
                cursor.fetchAllDownChannelRecords()
            }

            // The set accumulates, so the next token covers every domain returned for this sync so
            // far, not just this page.
            val newExcludeDomains = excludeDomains + records.mapNotNull { it.domain }

            addCounter("RecordCount", records.size.toDouble())
            // The token is non-null whenever a latest sync exists, even when records is empty.
            return ReadResult(
                records,
                SQLitePaginationToken(latestTraceId, newExcludeDomains)
                    .toPaginationToken(supportedDomains)
            )
        }
    }

    /**
     * Returns the down-channel data stored for the given destination + domain for the given person-id from the latest sync.
     * @param destination the data-destination to fetch data for
     * @param domain the domain to read
     * @return either the data found in the store, or null if there is no data for the given domain
     */
    private fun readDomainRecord(
        personId: String,
        destination: Destination,
        domain: String
    ): DownChannelRecord? {
        val query = Queries.getDomainDataForLatestSync(personId, destination, domain)
        return sqliteHelper.readableDatabase.rawQuery(query.sql, query.selectionArgs).use { cursor ->
            cursor.fetchSingleDownChannelRecord()
        }
    }

    /**
     * Puts new down-channel data for the given destination for the given domains, for the given person-id, in the database.
     * All domains are written within a single transaction.
     * The creation and update timestamps will match within a record, but not necessarily across records.
     *
     * @throws InvalidStoreStateException if domain-data for [destination], [deviceSyncDetails] and a domain cannot be persisted
     * @throws DataStoreIOException if the sync-details cannot be serialized or the domain-data cannot be persisted to the underlying database
     */
    private fun MetricEvent.writeDomainData(
        personId: String,
        destination: Destination,
        traceId: String,
        deviceSyncDetails: SyncDetails?,
        domainPayloads: Map<String, DownChannelPayload>,
    ) {
        // Serialized once and shared by every row of this write. Jackson writes a null
        // deviceSyncDetails as the JSON text null, so sync_details always receives a string.
        val serializedSyncDetails = try {
            mapper.writeValueAsString(deviceSyncDetails)
        } catch (e: JsonProcessingException) {
            throw DataStoreIOException(
                "[$traceId] Failed to insert domain data for ${domainPayloads.keys} into down-channel store because sync-details could not be serialized into JSON: $deviceSyncDetails",
                e
            )
        }

        // Declared outside the loop so the catch block can name the domain whose insert failed.
        var currentDomain = ""
        val db = sqliteHelper.writableDatabase
        // Every insert below joins this transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached; otherwise every row from this call is rolled back.
        db.beginTransaction()
        try {
            domainPayloads.entries.forEach { (domainName, payload) ->
                val timestamp = timestampSupplier()
                currentDomain = domainName
                logger.debug("Writing domain data for $currentDomain to SQLite")
                val id = db.insertOrThrow(
                    "down_channel_domain_data",
                    null,
                    ContentValues().apply {
                        put("record_version", 1)
                        put("person_id", personId)
                        put("data_destination", Values.serializeForSql(destination))
                        put("trace_id", traceId)
                        put("sync_details", serializedSyncDetails)
                        put("domain_key", currentDomain)
                        put("data_format", Values.extractFormatFromPayload(payload))
                        put("data", payload.data)
                        put("created_at", timestamp)
                        put("updated_at", timestamp)
                    }
                )
                logger.debug("Writing domain data for $currentDomain to SQLite returned rowId $id")

                // insertOrThrow reports driver failures by throwing SQLException, so this check
                // guards a negative row id. The InvalidStoreStateException it throws is not a
                // SQLException, so it skips the catch below, but the finally block still rolls the
                // transaction back.
                if (id < 0) {
                    throw InvalidStoreStateException(
                        "[$traceId] Failed to insert domain data for ${domainPayloads.keys} into down-channel store." +
                            " Inserting domain $currentDomain failed with rowId $id"
                    )
                }
            }

            // Reached only after every insert succeeded. An empty map commits an empty transaction
            // and records a count of 0.
            addCounter("RecordCount", domainPayloads.size.toDouble())
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            throw DataStoreIOException(
                "[$traceId] Error inserting domain data for ${domainPayloads.keys} into down-channel store because inserting domain $currentDomain failed",
                e
            )
        } finally {
            db.endTransaction()
        }
    }

    private fun MetricEvent.deleteDomainRows(personId: String, destination: Destination, domain: String) {
        val db: SQLiteDatabase = sqliteHelper.writableDatabase

        val whereClause: SqlQueryWithSelection = Queries.deleteDomainDataWhereClause(personId, destination, domain)

        val result = db.delete(
            "down_channel_domain_data",
            whereClause.sql,
            whereClause.selectionArgs,
        )

        // RecordCount is the number of rows removed, and 0 when no row matched.
        addCounter("RecordCount", result.toDouble())
    }

    private fun MetricEvent.deleteDestinationRows(personId: String, destination: Destination) {
        val db: SQLiteDatabase = sqliteHelper.writableDatabase

        val whereClause: SqlQueryWithSelection = Queries.deleteDestinationDataWhereClause(personId, destination)

        val result = db.delete(
            "down_channel_domain_data",
            whereClause.sql,
            whereClause.selectionArgs
        )

        // Every domain of the destination is removed in one delete statement; the count of removed
        // rows is recorded.
        addCounter("RecordCount", result.toDouble())
    }

    private fun MetricEvent.deletePersonRows(personId: String) {
        val db: SQLiteDatabase = sqliteHelper.writableDatabase

        val whereClause: SqlQueryWithSelection = Queries.deletePersonDataWhereClause(personId)

        val result = db.delete(
            "down_channel_domain_data",
            whereClause.sql,
            whereClause.selectionArgs
        )

        // Records how many rows the person had across all destinations.
        addCounter("RecordCount", result.toDouble())
    }

    /**
     * Deletes every row in the table for all people, returning the count; the metric event is not
     * touched here.
     */
    private fun deleteAllRows(): Int {
        val db: SQLiteDatabase = sqliteHelper.writableDatabase

        // A null where clause makes SQLite delete every row, and delete then returns the number of
        // rows removed.
        return db.delete(
            "down_channel_domain_data",
            null,
            emptyArray<String>()
        )
    }
}
