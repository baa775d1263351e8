package com.amazon.wellness.datapipeline

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Cursors returned by peek and size belong to the caller, who must close them.
 */
interface SQLiteOperations {
  /** Configure the database pretuning options  */
  fun configure(db: SQLiteDatabase)

  /** Create the table for this queue  */
  fun createTable(db: SQLiteDatabase, tableName: String)

  /** Pushes the raw sql lines into the db  */
  fun insert(db: SQLiteDatabase, tableName: String, items: Array<String>)

  /** Gets a row of all the raw sql line data from the db  */
  fun peek(db: SQLiteDatabase, tableName: String, n: Int): Cursor

  /** Removes the rows until there is only ```n``` left  */
  fun remove(db: SQLiteDatabase, tableName: String, n: Int)

  /** Returns the number of rows in the db in on cell  */
  fun size(db: SQLiteDatabase, tableName: String): Cursor
}
