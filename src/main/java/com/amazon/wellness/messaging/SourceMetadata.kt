/*
 * Holds a message's id, priority, send time, ttl, destination and collapse key.
 */
package com.amazon.wellness.messaging

data class SourceMetadata(
    val id: String?,
    val priority: Int,
    val sentTime: Long,
    val ttl: Int,
    val destination: String?,
    val collapseKey: String?
)
