/*
 * Raw message record whose header alone is optional and defaults to null.
 */
package com.amazon.wellness.platform.generated

data class RawMessageBusMessage(
    val header: String? = null,
    val payload: String,
    val timestamp: Double,
    val traceID: String,
    val typeTag: String,
)
