/*
 * Models an incoming message as one of two variants, so a `when` over it can be exhaustive.
 */
package com.amazon.wellness.messaging

sealed class PinpointMessage {
    /**
     * Has no title or body, only optional source metadata.
     */
    data class SilentPush(
        val sourceMetadata: SourceMetadata?
    ) : PinpointMessage()

    data class UserNotification(
        val title: String,
        val body: String,
        val deeplink: String?,
        val pinpointMetadata: PinpointMetadata?,
        val sourceMetadata: SourceMetadata?
    ) : PinpointMessage()
}
