package com.amazon.wellness.connectivity.downchannel.storage

import android.database.sqlite.SQLiteDatabase
import com.amazon.client.metrics.thirdparty.MetricEvent

class DeleteAllDataOperation(
    private val metricEvent: MetricEvent,
    private val store: SQLiteDownChannelDataStore
) {

    /**
     * Deletes every row in the table for all people, returning the count; metricEvent is not
     * touched here.
     */
    operator fun invoke() : Int {
        val db : SQLiteDatabase = store.sqliteHelper.writableDatabase

        // A null where clause makes SQLite delete all rows and report their count.
        val result = db.delete(
            "down_channel_domain_data",
            null,
            emptyArray<String>()
        )

        return result
    }
}
