package com.amazon.sentiment.persistence

/**
 * Error that denotes inability to persist a lock record in client side SQLite database
 */
class UnableToLockMetricError(message: String) : Exception(message)
