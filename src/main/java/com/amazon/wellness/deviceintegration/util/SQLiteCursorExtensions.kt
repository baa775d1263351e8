package com.amazon.wellness.deviceintegration.util

import android.database.Cursor

/**
 * Collects all rows into a set.
 *
 * @param [converter] Expected to perform column access operations and convert the
 * current row the cursor is pointing at into a return-type instance.
 */
fun <T> Cursor.fetchAll(converter: (Cursor) -> T): Set<T> =
    mutableSetOf<T>().also {
        // An empty result leaves the set empty; rows the converter maps to equal values collapse
        // into one entry.
        if (moveToFirst()) {
            do {
                it.add(converter(this))
            } while (moveToNext())
        }
    }


/**
 * For reads where at most a single row is expected.
 *
 * @return Returns the first element found or null if there is none.
 *
 * @throws [IllegalStateException] More than one distinct value was found.
 */
fun <T> Cursor.fetchSingleOrNull(converter: (Cursor) -> T): T? =
    mutableSetOf<T>().also {
        // Every row is read, so duplicate rows with equal converted values still count as a single
        // result.
        if (moveToFirst()) {
            do {
                it.add(converter(this))
            } while (moveToNext())
        }
    }
        .also {
            // Only distinct values are counted, so two identical rows pass and return that one
            // value.
            if (it.size > 1) {
                throw IllegalStateException("Found multiple values (${it.size}) when expecting only one or zero")
            }
        }
        .firstOrNull()


/**
 * For a required column.
 * We can construct a nicer (informative) error message when we know which column it is.
 *
 * @throws [IllegalArgumentException] The column name is not in the column names we know of.
 *
 * @throws [IllegalStateException] The value at the column is incorrectly null for some reason.
 */
fun <T> Cursor.getOrThrow(columnName: String, converter: (Cursor, columnIndex: Int) -> T) =
    try {
        // Rethrown with the column name so the failure says which column was absent.
        getColumnIndexOrThrow(columnName)
    } catch (e: IllegalArgumentException) {
        throw IllegalArgumentException(
            "Required column $columnName is missing from SQLite table",
            e
        )
    }.let {
        (if (isNull(it)) null else converter(this, it))
            ?: throw IllegalStateException("Required column $columnName is incorrectly null")
    }


/**
 * For nullable columns.
 *
 * @throws [IllegalArgumentException] The column name is not in the column names we know of.
 *
 * @returns Null if the value at the column is indeed null.
 */
fun <T> Cursor.getNullable(columnName: String, converter: (Cursor, columnIndex: Int) -> T) =
    try {
        getColumnIndexOrThrow(columnName)
    } catch (e: IllegalArgumentException) {
        throw IllegalArgumentException(
            "Required column $columnName is missing from SQLite table",
            e
        )
    }.run {
        // SQL NULL is checked before conversion, so the converter never sees a null column.
        if (isNull(this)) null else converter(this@getNullable, this)
    }
