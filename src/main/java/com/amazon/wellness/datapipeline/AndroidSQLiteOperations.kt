/*
 * Implements SQLiteOperations as a queue of string values, with one table per name. peek and
 * remove both order rows by created and then id, so they act on the same oldest rows. Table names
 * and counts are spliced into the SQL text, while inserted values are passed as bound parameters.
 */
package com.amazon.wellness.datapipeline

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

internal class AndroidSQLiteOperations : SQLiteOperations {
    override fun configure(db: SQLiteDatabase) {
        // With write-ahead logging and synchronous=FULL, SQLite syncs each commit to disk before
        // the commit returns.
        db.enableWriteAheadLogging()
        db.execSQL("PRAGMA synchronous=FULL;")
    }
    override fun createTable(db: SQLiteDatabase, tableName: String) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY, value VARCHAR, created TIMESTAMP);"
        )
    }

    override fun peek(db: SQLiteDatabase, tableName: String, n: Int): Cursor {
        // Oldest rows by created, then by id, come first, so peek and remove take the same items
        // in the same order.
        return db.rawQuery("SELECT value FROM $tableName ORDER BY created ASC, id ASC LIMIT $n;", arrayOf())
    }

    override fun size(db: SQLiteDatabase, tableName: String): Cursor {
        // Returns a one-row cursor whose first column holds the row count, which the caller reads
        // out.
        return db.rawQuery("SELECT COUNT(1) from $tableName", arrayOf())
    }

    override fun remove(db: SQLiteDatabase, tableName: String, n: Int) {
        db.execSQL(
            "DELETE FROM $tableName WHERE id IN (SELECT id FROM $tableName ORDER BY created ASC, id ASC LIMIT $n);"
        )
    }

    override fun insert(db: SQLiteDatabase, tableName: String, items: Array<String>) {
        if (items.isEmpty()) return
        // Builds one (?) placeholder per item, so three items give VALUES (?),(?),(?), each bound
        // to one string. The empty check above avoids a VALUES clause with no rows.
        db.execSQL("INSERT INTO $tableName (value) VALUES ${items.joinToString(",") { "(?)" }};", items)
    }
}
