@file:JvmName("RawMessageBusKt")

package com.amazon.wellness.platform.messagebus

import com.amazon.wellness.platform.generated.RawMessageBusMessage
import java.util.UUID

/**
 * A default constructor for the RawMessageBusMessage type
 * which adds a default header, timestamp, and traceID
 */
fun RawMessageBusMessage(
    typeTag: String,
    payload: String,
    header: String? = null,
    timestamp: Long = System.currentTimeMillis(),
    traceID: UUID = UUID.randomUUID()
): RawMessageBusMessage =
    RawMessageBusMessage(header, payload, timestamp.toDouble(), traceID.toString(), typeTag)
