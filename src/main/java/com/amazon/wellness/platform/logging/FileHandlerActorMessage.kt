/*
 * Messages sent over a channel to a file-handler actor: log one record, flush, close, or request
 * all log lines through a deferred.
 */
package com.amazon.wellness.platform.logging

import java.util.logging.LogRecord
import kotlinx.coroutines.CompletableDeferred

internal sealed class FileHandlerActorMessage {
    class LogMessage(val record: LogRecord?) : FileHandlerActorMessage()
    object Flush : FileHandlerActorMessage()
    object Close : FileHandlerActorMessage()
    class GetAllLogs(
        val done: CompletableDeferred<Sequence<String>>
    ) : FileHandlerActorMessage()
}
