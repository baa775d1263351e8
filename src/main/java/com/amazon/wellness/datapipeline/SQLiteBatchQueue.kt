/*
 * Stores serialized items in one SQLite table per queue and leaves the actual SQL to the injected
 * SQLiteOperations. Each public method wraps its work in a metric event named after metricMethod,
 * then runs through read or write. Both helpers throw closeReason once the queue has been closed.
 * write also runs its block inside a transaction, so a multi-batch add either commits fully or not
 * at all.
 */
package com.amazon.wellness.datapipeline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.amazon.wellness.platform.metrics.ServiceMetrics

private const val databasePrefix: String = "queue-db"

private const val TAG = "SqliteBatchQueue"

/**
 * add splits larger lists into chunks of this size, each inserted separately; for example, 2500
 * items are written as 999, 999 and 502.
 */
private const val SQLITE_MAX_INSERT = 999

/**
 * A FIFO data structure backed by sqlite
 *
 * @param tableName A unique identifier for this queue and table name, ex. "HeartRateEventDataQueue".
 * @param metricMethod This queue will need a custom errorHandler. This method specifies the metricMethod override for the errorHandler.
 */
class SQLiteBatchQueue<T>(
    private val tableName: String,
    private val metricMethod: String,
    private val converter: Serializer<T>,
    private val sizeOfFn: ((T) -> Long)? = null,
    context: Context,
    private val metrics: ServiceMetrics,
    private val operations: SQLiteOperations = AndroidSQLiteOperations(),
) : BatchQueue<T> {

    /**
     * Stays null while the queue is open; the first close sets it, and every later read or write
     * throws it.
     */
    private var closeReason: Throwable? = null

    // Maintain a reference to the database, allowing us to throw `closeReason` at any time,
    // rather than crashing the application because the database was closed.
    val db: SQLiteDatabase = context.openOrCreateDatabase("queue-db-$tableName", Context.MODE_PRIVATE, null, ErrorHandler(metricMethod, metrics))!!

    /**
     * Runs on every construction, configuring the database before creating the table, so the table
     * is ready before any queue method touches db.
     */
    init {
        operations.configure(db)
        operations.createTable(db, tableName)
    }

    /**
     * Reads the row count in its own read and metric event, then passes that count to remove
     * inside a separate write transaction.
     */
    override suspend fun clear() {
        metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.clear") {
            val count = size()
            write {
                operations.remove(it, tableName, count)
            }
        }
    }

    /**
     * An empty list returns before any transaction is opened.
     */
    override suspend fun add(items: List<T>) = metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.add") {
        if (items.isEmpty()) return@withMetricEvent

        if (items.size <= SQLITE_MAX_INSERT) {
            val serialized = Array(items.size) { converter.serialize(items[it]) }

            write {
                operations.insert(it, tableName, serialized)
            }
        } else {
            // Split up the items to avoid sqlite VDBE reaching the maximum number of sqlite variables
            val serialized = items.map { converter.serialize(it) }
            val batches = serialized.chunked(SQLITE_MAX_INSERT)
            val arrays = batches.map { list -> Array<String>(list.size) { list[it] } }

            // Write in one transaction, so that if something fails, everything gets rolled back.
            write { writeDb ->
                for (array in arrays) {
                    operations.insert(writeDb, tableName, array)
                }
            }
        }
    }

    /**
     * Subtracts each item's size from the upToSize budget and keeps the item only while the budget
     * stays at or above zero; reading stops once the budget reaches zero or goes negative. For
     * example, with upToSize 100 and sizes 40, 50, 30, the budget goes 60, 10, -20, so two items
     * are kept and BatchDataSize is 90. If the first item alone exceeds the budget, the result is
     * empty. A missing sizeOfFn throws only after the closed check in read.
     */
    override suspend fun peek(upToSize: Long, recordCountHint: Int): List<T> {
        return metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.peekSize") {
            read { readDb ->
                val sizeFn = sizeOfFn ?: throw IllegalStateException("Cannot perform a peek(upToSize) operation on a queue that does not have a sizeOfFn defined")

                operations.peek(readDb, tableName, recordCountHint).use { cursor ->
                    var cumulativeSize = upToSize
                    val results = ArrayList<T>()
                    val valueColumn = cursor.getColumnIndex("value")
                    var batchDataSize = 0L
                    if (cursor.moveToFirst()) {
                        do {
                            val item = converter.deserialize(cursor.getString(valueColumn))
                            cumulativeSize -= sizeFn(item)

                            // Only keep items that still fit within upToSize
                            if (cumulativeSize >= 0) {
                                batchDataSize = upToSize - cumulativeSize
                                results.add(item)
                            }
                        } while (cursor.moveToNext() && cumulativeSize > 0)
                    }
                    this@withMetricEvent.addCounter("BatchDataSize", batchDataSize.toDouble())
                    results
                }
            }
        }
    }

    /**
     * Gathers the raw strings first and deserializes them only after the cursor loop ends; an
     * empty cursor yields an empty list.
     */
    override suspend fun peek(n: Int): List<T> = metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.peek") {
        read { readDb ->
            operations.peek(readDb, tableName, n).use { cursor ->
                if (cursor.moveToFirst()) {
                    val valueColumn = cursor.getColumnIndex("value")
                    val items = buildList {
                        do {
                            add(cursor.getString(valueColumn))
                        } while (cursor.moveToNext())
                    }

                    items.map { converter.deserialize(it) }
                } else {
                    emptyList()
                }
            }
        }
    }

    override suspend fun remove(n: Int) {
        metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.remove") {
            write {
                operations.remove(it, tableName, n)
            }
        }
    }

    override suspend fun size(): Int {
        return metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.size") {
            read { readDb ->
                operations.size(readDb, tableName).use { cursor ->
                    if (cursor.moveToFirst()) cursor.getInt(0) else 0
                }
            }
        }
    }

    /**
     * Repeat calls do nothing; a null reason is replaced with a QueueClosedError naming the table.
     */
    override suspend fun close(reason: Throwable?) {
        metrics.withMetricEvent("$metricMethod.SqliteBatchQueue.close") {
            // Only close the database once
            if (closeReason == null) {
                closeReason = reason ?: QueueClosedError("The queue, $tableName, has been closed.")
                db.close()
            }
        }
    }

    /**
     * Runs without a transaction; any failure is logged and rethrown unchanged.
     */
    private fun <R> read(block: (SQLiteDatabase) -> R): R {
        closeReason?.let {
            throw it
        }
        return try {
            block(db)
        } catch (e: Throwable) {
            Log.e("SqliteBatchQueue", "Error during a queue read operation", e)
            throw e
        }
    }

    /**
     * setTransactionSuccessful runs only after the block returns, so if the block throws,
     * endTransaction rolls back every insert or remove made within it.
     */
    private fun <R> write(block: (SQLiteDatabase) -> R): R {
        closeReason?.let {
            throw it
        }
        return db.run {
            beginTransaction()
            try {
                block(this).also {
                    setTransactionSuccessful()
                }
            } catch (e: Throwable) {
                Log.e("SqliteBatchQueue", "Error during a queue write operation", e)
                throw e
            } finally {
                endTransaction()
            }
        }
    }
}
