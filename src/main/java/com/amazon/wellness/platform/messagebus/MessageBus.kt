package com.amazon.wellness.platform.messagebus

import android.content.Context
import com.amazon.wellness.platform.generated.MessageBusMetricsSchema
import com.amazon.wellness.platform.generated.RawMessageBusMessage
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.createServiceMetrics
import java.io.IOException

/**
 * A Kotlin coroutine channel-like construct, that layers on top of [RawMessageBus].
 * Lets developers send and receive messages as strongly typed Kotlin objects.
 */
public class MessageBus {
    private val rawMessageBus: RawMessageBus

    /**
     * Constructs using the shared raw message bus.
     */
    public constructor() {
        this.rawMessageBus = RawMessageBus.SHARED
    }

    public constructor(rawMessageBus: RawMessageBus) {
        this.rawMessageBus = rawMessageBus
    }

    /**
     * A typed channel over the raw message bus.
     */
    public class Channel<T> internal constructor(
        private val converter: MessageConverter<T>,
        private val rawMessageBus: RawMessageBus
    ) {

        /**
         * Serializes a message and sends it on the raw message bus.
         * @param message The message to send.
         */
        public suspend fun send(message: T) {
            val payloadJson = try {
                converter.serialize(message)
            } catch (ex: IOException) {
                AxleLog.error(
                    TAG,
                    "Failed to serialize message with tag: ${converter.typeTag}",
                    ex
                )
                // On a serialization failure nothing is sent and the caller gets no exception,
                // only a log entry.
                return
            }

            // The type tag travels with the payload so that receivers can tell which converter
            // should decode it.
            val payload = RawMessageBusMessage(converter.typeTag, payloadJson)
            rawMessageBus.send(payload)
        }

        /**
         * Receive items from the message bus, as they come in.
         * Messages whose type tag differs from the converter's are ignored.
         *
         * @param onNewItem Method to invoke for each new item sent through the channel.
         * @return The function returned by the raw message bus subscription.
         */
        public suspend fun receive(onNewItem: suspend (T) -> Unit): suspend () -> Unit {
            // Filtering happens per subscriber, so every channel on the same raw bus sees every
            // message and must drop those with another tag; two converters sharing a tag would
            // each try to decode the other's payloads.
            return rawMessageBus.receive {
                // Ignore any messages not for this deserializer.
                if (it.typeTag != converter.typeTag) {
                    return@receive
                }

                val payload = try {
                    converter.deserialize(it.payload)
                } catch (ex: IOException) {
                    AxleLog.error(
                        TAG,
                        "Failed to deserialize message with tag: ${converter.typeTag}",
                        ex
                    )
                    // A payload that fails to decode is logged and skipped, so one bad message
                    // never ends the subscription or reaches onNewItem.
                    return@receive
                }

                onNewItem(payload)
            }
        }
    }

	/**
	 * Creates a simple channel
	 * @param converter The converter to be used for inbound and outbound messages. Must have a unique typeTag per message bus.
	 */
	public fun <T> getChannel(converter: MessageConverter<T>): Channel<T> {
        // Each call builds a new, stateless channel over the same raw bus, so channels for one
        // converter share all traffic.
        return Channel(converter, rawMessageBus)
    }

    /**
     * Creates a promise adapter. Responsible for listening for requests of type <[I]>, and send responses of type [O].
     * @param inputConverter The converter to be used for handling [I]s.
     * @param outputConverter The converter to be used for handling [O]s. Must have a unique typeTag per message bus.
     * @param metricsSchema The metrics schema to use for emitting metrics.
     * @param context Application context. Used for obtaining a metrics instance.
     */
    public fun <I, O> getPromiseAdapter(
            inputConverter: MessageConverter<I>,
            outputConverter: MessageConverter<O>,
            metricsSchema: MessageBusMetricsSchema,
            context: Context
    ): MessageBusPromiseAdapter<I, O> {
        // The metrics instance is created per adapter and bound to the schema's method name, so
        // each adapter reports under that name.
        return MessageBusPromiseAdapter(
            inputConverter,
            outputConverter,
            rawMessageBus,
            context.createServiceMetrics(metricsSchema.serviceName).bindMethodName(metricsSchema.methodName)
        )
    }
}

private const val TAG = "MessageBus"
