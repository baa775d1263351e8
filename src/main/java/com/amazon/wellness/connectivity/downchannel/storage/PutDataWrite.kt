package com.amazon.wellness.connectivity.downchannel.storage

import android.content.ContentValues
import android.database.SQLException
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException.DataStoreIOException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreException.InvalidStoreStateException
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStoreSQLiteContract.DownChannelDomainData.Values
import com.fasterxml.jackson.core.JsonProcessingException

/**
 * Puts new down-channel data for the given destination for the given domains, for the given person-id, in the database.
 * All domains are written within a single transaction.
 * The creation and update timestamps will match within a record, but not necessarily across records.
 *
 * @throws InvalidStoreStateException if domain-data for [destination], [deviceSyncDetails] and a domain cannot be persisted
 * @throws DataStoreIOException if the sync-details cannot be serialized or the domain-data cannot be persisted to the underlying database
 */
internal fun putDataWrite(
    reporter: MetricEvent,
    store: SQLiteDownChannelDataStore,
    deviceSyncDetails: SyncDetails,
    traceId: String,
    domainPayloads: Map<String, DownChannelPayload>,
    personId: String,
    destination: Destination,
) {
    // Sync details are serialized once, outside the transaction, and shared by every inserted row.
    val serializedSyncDetails = try {
        store.mapper.writeValueAsString(deviceSyncDetails)
    } catch (e: JsonProcessingException) {
        throw DataStoreIOException(
            "[$traceId] Failed to insert domain data for ${domainPayloads.keys} into down-channel store because sync-details could not be serialized into JSON: $deviceSyncDetails",
            e
        )
    }

    // Tracks the domain being written so a failure message can name the one that broke the batch.
    var currentDomain = ""
    val db = store.sqliteHelper.writableDatabase
    // Any failure leaves setTransactionSuccessful uncalled, so endTransaction rolls back every
    // domain already inserted.
    db.beginTransaction()
    try {
        domainPayloads.entries.forEach { (domainName, payload) ->
            val timestamp = store.timestampSupplier()
            currentDomain = domainName
            store.logger.debug("Writing domain data for $currentDomain to SQLite")
            // insertOrThrow turns SQLite errors into SQLException, which is rethrown below as
            // DataStoreIOException.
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
            store.logger.debug("Writing domain data for $currentDomain to SQLite returned rowId $id")

            // A negative rowId is treated as a failed insert and aborts the whole batch.
            if (id < 0) {
                throw InvalidStoreStateException(
                    "[$traceId] Failed to insert domain data for ${domainPayloads.keys} into down-channel store." +
                        " Inserting domain $currentDomain failed with rowId $id"
                )
            }
        }

        // Counted before commit, so an empty payload map still commits and reports 0.
        reporter.addCounter("RecordCount", domainPayloads.size.toDouble())
        db.setTransactionSuccessful()
    } catch (e: SQLException) {
        throw DataStoreIOException(
            "[$traceId] Error inserting domain data for ${domainPayloads.keys} into down-channel store because inserting domain $currentDomain failed",
            e
        )
    } finally {
        // Runs on success and failure alike, committing or rolling back the transaction.
        db.endTransaction()
    }
}
