package com.amazon.wellness.connectivity.downchannel.storage

import android.database.sqlite.SQLiteDatabase
import com.amazon.client.metrics.thirdparty.MetricEvent

class DeleteDataByPersonOperation(
    private val metricEvent: MetricEvent,
    private val store: SQLiteDownChannelDataStore,
    private val personId: String,
) {

    /**
     * Deletes every row for this person, across all destinations and domains.
     */
    operator fun invoke() {
        val db: SQLiteDatabase = store.sqliteHelper.writableDatabase

        val whereClause : SqlQueryWithSelection = with(DownChannelDataStoreSQLiteContract.Queries) {
            deletePersonDataWhereClause(personId)
        }

        val result = db.delete(
            "down_channel_domain_data",
            whereClause.sql,
            whereClause.selectionArgs
        )

        // A zero count still gets recorded.
        metricEvent.addCounter("RecordCount", result.toDouble())
    }
}
