package com.amazon.wellness.connectivity.downchannel.storage

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.fasterxml.jackson.core.JsonParseException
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
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit = DefaultLifecycleRegistration,
    private val timestampSupplier: () -> Long = { System.currentTimeMillis() },
    private val sqliteContext: CoroutineContext = Dispatchers.IO
) : DownChannelDataStore, LifecycleHandler, Closeable {

    // Shadows the constructor parameter; every later use of metrics goes through this prefixed
    // wrapper.
    private val metrics = ServiceMetrics(metrics, "DownChannelStore.SQLite")
    // Uses this.metrics explicitly so the helper receives the wrapped metrics rather than the raw
    // constructor parameter.
    private val sqliteHelper: SQLiteOpenHelper = DownChannelSQLiteHelper(context, this.metrics.bindMethodName("Database"))
    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityFitnessData", "DownChannelStore.SQLite")
    private val mapper: ObjectMapper = jacksonObjectMapper()

    init {
        // Wire up lifecycle management (delete all data on logout and login start) and data removal on device deletion
        lifecycleRegistrationFn(context, object : LifecycleHandler {
            // Data is wiped on both logout and login start so records from one account never
            // survive into another session.
            override suspend fun onLogout(context: Context) {
                deleteAllData()
            }

            override suspend fun onLoginStart(context: Context) {
                deleteAllData()
            }
        })
        // Runs for the lifetime of the process, not tied to any scope of this store; close() does
        // not stop it.
        GlobalScope.launch {
            deviceChangeEventChannel.listen(SQLiteDownChannelDataStore::class.java, logger) { deviceChangeEvent ->
                when (deviceChangeEvent) {
                    is DeviceChangeEvent.DeviceDeletedEvent -> {
                        // Only device deletions are handled; other device change events leave
                        // stored data untouched.
                        deleteData(deviceChangeEvent.personId, deviceChangeEvent.deviceId)
                    }
                    else -> {
                        // no-op
                    }
                }
                // Returning true keeps the listener subscribed, so every event, including ignored
                // ones, leaves it listening.
                true
            }
        }
    }

    override suspend fun getLastSyncedData(personId: String,
                                           destination: Destination,
                                           paginationToken: DownChannelDataStore.PaginationToken?,
                                           maxCount: Int): DownChannelDataStore.ReadResult {
        return sqliteOpWithMetrics(DownChannelStoreMetrics.Methods.getDestinationData(destination)) {
            readLastSyncedPage(personId, destination, paginationToken, maxCount)
        }
    }

    suspend fun getLastSyncedData(personId: String,
                                  destination: Destination,
                                  domain: String): DownChannelRecord? {
        return sqliteOpWithMetrics("GetDomainData") {
            readDomainRecord(personId, destination, domain)
        }
    }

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
        return sqliteOpWithMetrics("DeleteDomainData") {
            deleteDomainRows(personId, destination, domain)
        }
    }

    override suspend fun deleteData(personId: String, destination: Destination) {
        return sqliteOpWithMetrics(DownChannelStoreMetrics.Methods.deleteDestinationData(destination)) {
            deleteDestinationRows(personId, destination)
        }
    }

    override suspend fun deleteData(personId: String) {
        return sqliteOpWithMetrics("DeletePersonData") {
            deletePersonRows(personId)
        }
    }

    suspend fun deleteAllData() {
        return sqliteOpWithMetrics("DeleteAllData") {
            deleteAllRows()
        }
    }

    // Closes only the database helper; lifecycle registration and the device event listener stay
    // active.
    override fun close() {
        sqliteHelper.close()
    }

    // Metrics wrap the whole operation, including the switch to sqliteContext, so recorded timing
    // includes dispatcher wait.
    private suspend inline fun <T> sqliteOpWithMetrics(methodName: String, crossinline block: suspend (MetricEvent) -> T): T {
        // Exceptions from the block propagate through decorate to the caller; only the metric
        // event is added around the call.
        return metrics.decorate(methodName) { event ->
            withContext(sqliteContext) {
                block(event)
            }
        }
    }

    /** Maps each supported domain key to its ordinal. */
    private suspend fun getSupportedDomainsMap(): Map<String, Byte> {
        // Domains sharing a key collapse to one entry, the last one listed winning, because
        // associate keeps the last value per key.
        return supportedDomainsProvider.getSupportedDomains().associate { it.key to it.ordinal }
    }

    private fun Cursor.getRequiredColumn(columnName: String): Int {
        return try {
            getColumnIndexOrThrow(columnName)
        } catch (e: IllegalArgumentException) {
            // A missing column means the schema does not match what this store expects, so it is
            // reported as invalid store state rather than a caller error.
            throw DownChannelDataStoreException.InvalidStoreStateException(
                "Required column $columnName is missing from down-channel SQLite table", e)
        }
    }

    private fun Cursor.fetchSingleDownChannelRecord(): DownChannelRecord? {
        // Only the first row is read; any further matching rows are ignored.
        return if (moveToFirst()) asDownChannelRecord() else null
    }

    private fun Cursor.fetchAllDownChannelRecords(): List<DownChannelRecord> {
        val list = mutableListOf<DownChannelRecord>()
        // moveToNext starts from before the first row, so this relies on the cursor not having
        // been moved yet; an empty cursor gives an empty list.
        while (moveToNext()) {
            list.add(asDownChannelRecord())
        }
        return list
    }

    private fun Cursor.asDownChannelRecord(): DownChannelRecord {
        val traceId = getString(getRequiredColumn("trace_id"))
        val domain = getString(getRequiredColumn("domain_key"))
        val syncDetailsJson = getString(getRequiredColumn("sync_details"))
        val payloadFormat = getString(getRequiredColumn("data_format"))
        val payload = getString(getRequiredColumn("data"))
        val createdAt = getLong(getRequiredColumn("created_at"))
        val updatedAt = getLong(getRequiredColumn("updated_at"))
        // An unknown data_format is treated as corrupt state, not skipped, so one bad row fails
        // the whole read.
        val domainPayload = DownChannelDataStoreSQLiteContract.DownChannelDomainData.Values
            .convertFormatAndDataToPayload(payloadFormat, payload)
            ?: throw DownChannelDataStoreException.InvalidStoreStateException(
                "Unable to read domain data from the down-channel store, unrecognized format: $payloadFormat")
        // Only JSON and IO failures become InvalidStoreStateException; anything else, such as
        // cancellation, is rethrown unchanged.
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

}
