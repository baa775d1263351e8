/*
 * Thrown when an encrypted stream's header holds corrupted or missing data.
 */
package com.amazon.wellness.encryption

class SchemaViolationError(errorMessage: String, ex: Throwable? = null) : Exception(errorMessage, ex)
