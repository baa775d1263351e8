/*
 * Passes each DeviceAttentionRequired notification to every delegate listener in iteration order,
 * waiting for each one in turn. Any Exception a delegate throws is logged and not rethrown.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata

class ForwardingControlNotificationsListener(
    private val delegates: Iterable<ControlNotificationsListener>,
    logger: Logger,
) : ControlNotificationsListener {

    private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityListener", "ControlNotifications")

    override suspend fun onNotification(
        ingestionMetadata: IngestionMetadata,
        notification: DeviceAttentionRequired,
    ) {
        delegates.forEach { delegate ->
            val delegateName = delegate::class.simpleName ?: "UnknownListener"
            // Catching per delegate lets the remaining delegates still get the notification after
            // one fails. Throwables that are not Exceptions are not caught here, so they stop the
            // loop.
            try {
                delegate.onNotification(ingestionMetadata, notification)
            } catch (throwable: Exception) {
                logger.error("Error forwarding DeviceAttentionRequired notification to $delegateName", throwable)
            }
        }
    }
}
