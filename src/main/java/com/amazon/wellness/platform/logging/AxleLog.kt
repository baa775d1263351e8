package com.amazon.wellness.platform.logging

private val mb25 = 25 * 1024 * 1024
private val logBaseFileName = "axle-log"
private val logFileCountLimit = 4
/**
 * Each file gets 25 MiB / 4 = 6,553,600 bytes.
 */
private val logFileSizeLimit = mb25 / logFileCountLimit
/**
 * Recomputed from the per-file limit so integer division can never exceed 25 MiB.
 */
private val totalLogSizeLimit = logFileCountLimit * logFileSizeLimit

private val dateFormatString = "yyyy-MM-dd HH:mm:ss.SSSZ"
