/*
 * Wraps another converter, passing its type tag through unchanged and turning an IOException from
 * serialize or deserialize into a MessageBusPromiseException that carries the stack trace text and
 * a failure code; other exceptions pass through as thrown.
 */
package com.amazon.wellness.platform.messagebus

import com.amazon.wellness.platform.util.stackTraceToString
import java.io.IOException

/**
 * Wraps any [MessageConverter] so that its [MessageConverter.serialize] and [MessageConverter.deserialize] throw [MessageBusPromiseException] on failure.
 */
internal class MessageBusExceptionMappingMessageConverter<P>(
        val messageTag: String,
        val delegate: MessageConverter<P>
) : MessageConverter<P> {
    /**
     * Routing uses the delegate's tag, so messageTag only changes error text.
     */
    override val typeTag: String
        get() = delegate.typeTag

    override fun deserialize(payload: String): P {
        return try {
            delegate.deserialize(payload)
        } catch (ex: IOException) {
            // The code is "DeserializeFailed", and "SerializeFailed" for sending.
            throw MessageBusPromiseException(
                "Failed to deserialize message with tag: $messageTag.\n${ex.stackTraceToString()}",
                "DeserializeFailed"
            )
        }
    }

    override fun serialize(payload: P): String {
        return try {
            delegate.serialize(payload)
        } catch (ex: IOException) {
            throw MessageBusPromiseException(
                "Failed to serialize message with tag: $messageTag.\n${ex.stackTraceToString()}",
                "SerializeFailed"
            )
        }
    }
}
