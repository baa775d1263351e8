package com.amazon.wellness.datapipeline

private const val databasePrefix: String = "queue-db"

private const val TAG = "SqliteBatchQueue"

/**
 * Batches of inserts are capped at 999 rows per statement.
 */
private const val SQLITE_MAX_INSERT = 999
