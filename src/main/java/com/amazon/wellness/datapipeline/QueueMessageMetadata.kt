/*
 * Per-message creation time, last processing time and attempt count.
 */
package com.amazon.wellness.datapipeline

import java.util.Date

data class QueueMessageMetadata(
    val created: Date,
    val lastProcessed: Date,
    val attempts: Int
)
