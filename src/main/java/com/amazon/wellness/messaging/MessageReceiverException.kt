package com.amazon.wellness.messaging

import com.google.firebase.messaging.RemoteMessage

/**
 * Failures of a [MessageReceiver] that [RemoteMessageHandler] counts by kind.
 */
sealed class MessageReceiverException(message: String) : Exception(message) {
    /**
     * The message's data does not hold what the receiver needs.
     */
    class MalformedPayload(
        message: String,
        val remoteMessage: RemoteMessage? = null,
    ) : MessageReceiverException(message)
}
