package com.amazon.sentiment.persistence

/**
 * Creates the "where" expression for single queries that include a single comparison for the value of the column.
 * This can be used with the select, delete, and update methods in the SQLiteDatabase helper class
 *
 * @param column - the name of the column to be included in the selection query
 *
 * @return a where expression that takes the form: <column> = ?
 */
internal fun createSelectionWhereEqualTo(column: String) : String {
    // Leaves a single ? placeholder, so the caller passes the compared value as a bound argument
    // rather than in the SQL text.
    return "$column = ?"
}
