package com.amazon.wellness.deviceintegration.util

/**
 * A SQLite query statement together with its selection arguments.
 */
class SqlQueryWithSelection(val sql: String, val selectionArgs: Array<String>)
