/*
 * Holds one pipeline event; epochTime defaults to the epoch milliseconds at construction, and
 * metadata and messages default to empty.
 */
package com.amazon.wellness.datapipeline

import java.util.Date

data class DataPipelineEvent(
    val epochTime: Long = Date().time,
    val eventType: String,
    val metadata: Map<String, Int> = mapOf(),
    val messages: List<String> = listOf(),
    val result: String,
    val durationMs: Long
)
