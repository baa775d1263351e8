package com.amazon.wellness.connectivity.downchannel.storage

import android.database.sqlite.SQLiteDatabase
import com.amazon.client.metrics.thirdparty.MetricEvent

class DeleteDataByDomainOperation(
    private val metricEvent: MetricEvent,
    private val store: SQLiteDownChannelDataStore,
    private val personId: String,
    private val destination: Destination,
    private val domain: String,
) {

    /**
     * Deletes rows matching person, destination and domain, and records how many went.
     */
    operator fun invoke() {
        val db: SQLiteDatabase = store.sqliteHelper.writableDatabase

        // Values travel as selection arguments, not inside the SQL text.
        val whereClause : SqlQueryWithSelection = with(DownChannelDataStoreSQLiteContract.Queries) {
            deleteDomainDataWhereClause(
                personId,
                destination,
                domain,
            )
        }

        val result = db.delete(
            "down_channel_domain_data",
            whereClause.sql,
            whereClause.selectionArgs,
        )

        // Zero is recorded when nothing matched, so the counter is always emitted.
        metricEvent.addCounter("RecordCount", result.toDouble())
    }
}
