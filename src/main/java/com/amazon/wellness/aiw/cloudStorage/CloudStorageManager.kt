package com.amazon.wellness.aiw.cloudStorage

/**
 * Timeout in milliseconds (30 seconds)
 */
internal const val UPLOAD_TIMEOUT_MS = 30000
