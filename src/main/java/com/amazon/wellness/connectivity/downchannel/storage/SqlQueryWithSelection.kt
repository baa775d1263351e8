package com.amazon.wellness.connectivity.downchannel.storage

/**
 * Pairs SQL text with the arguments bound to its placeholders.
 */
class SqlQueryWithSelection(val sql: String, val selectionArgs: Array<String>)
