package com.amazon.wellness.platform.logging

import java.util.logging.Handler
import java.util.logging.LogRecord
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * A [Handler] implementation that dispatches its handler method calls to a CoroutineScope.
 *
 * This allows for calls from Java APIs to be accepted without blocking.
 *
 * @param context The [CoroutineContext] the calls are launched in.
 * @param loggerChannel The channel that will actually emit the log lines.
 * @param coroutineScope The coroutine scope that will be used for dispatching.
 */
internal class CoroutineHandler(
    private val context: CoroutineContext,
    private val loggerChannel: SendChannel<FileHandlerActorMessage>, // in: we can put in the channel, but not take out
    private val coroutineScope: CoroutineScope,
) : Handler() {
    /** Publishes a log record by sending it to the channel.
     */
    override fun publish(record: LogRecord?) {
        // Each call launches its own coroutine, so records sent from different threads have no
        // guaranteed order in the channel, and publish returns before the record is sent.
        coroutineScope.launch (context = context) {
            loggerChannel.send(FileHandlerActorMessage.LogMessage(record))
        }
    }

    /** Sends a close message to the channel.
     */
    override fun close() {
        // Close is queued like any other message and not awaited, so the handler may return before
        // earlier records have been written.
        coroutineScope.launch (context = context) {
            loggerChannel.send(FileHandlerActorMessage.Close)
        }
    }

    /** Flushes the logging channel.
     */
    override fun flush() {
        // Flush only queues a request; when this returns nothing has been written yet.
        coroutineScope.launch (context = context) {
            loggerChannel.send(FileHandlerActorMessage.Flush)
        }
    }

}
