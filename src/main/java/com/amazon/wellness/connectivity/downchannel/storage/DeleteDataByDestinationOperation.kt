package com.amazon.wellness.connectivity.downchannel.storage

import android.database.sqlite.SQLiteDatabase
import com.amazon.client.metrics.thirdparty.MetricEvent

class DeleteDataByDestinationOperation(
    private val metricEvent: MetricEvent,
    private val store: SQLiteDownChannelDataStore,
    private val personId: String,
    private val destination: Destination
) {

    /**
     * Deletes all of one person's rows for a destination, across every domain.
     */
    operator fun invoke() {
        val db: SQLiteDatabase = store.sqliteHelper.writableDatabase

        val whereClause : SqlQueryWithSelection = with(DownChannelDataStoreSQLiteContract.Queries) {
            deleteDestinationDataWhereClause(
                personId,
                destination
            )
        }

        val result = db.delete(
            "down_channel_domain_data",
            whereClause.sql,
            whereClause.selectionArgs
        )

        // Recorded even when zero rows matched, so a missing counter means the delete did not run.
        metricEvent.addCounter("RecordCount", result.toDouble())
    }
}
