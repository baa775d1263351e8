package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.providers.SessionProvider
import java.util.concurrent.ConcurrentHashMap

const val SUB_MAN_LOG_TAG = "ConnectivityListener"

/**
 * SubscriptionManager is responsible for calling onSubscribe callback upon accessory
 * subscribed and the returned closure upon accessory unsubscribed
 *
 * @param sessionProvider Retrieve accessory session
 * @param logger to log messages
 * @param subscribers List of subscribers
 */
class SubscriptionManager(
    private val sessionProvider: SessionProvider,
    private val logger: Logger,
    subscribers: List<Subscriber>,
) {
    /**
     * Keys are fixed at construction: one map per subscriber, each keyed by accessory address and
     * holding the closure returned by onSubscribe.
     */
    private val unsubscribes: Map<Subscriber, ConcurrentHashMap<String, () -> Unit>> =
        subscribers.associateWith {
            ConcurrentHashMap<String, () -> Unit>()
        }
    private val scopedLogger = ScopedLogger(logger, SUB_MAN_LOG_TAG, "")

    /**
     * Subscribe to listen for incoming notifications on the provided accessory.
     */
    suspend fun subscribeToNotifications(accessory: Accessory) {
        sessionProvider.getSession(accessory)?.let { session ->
            unsubscribes.forEach { (subscriber, unsubscribes) ->
                unsubscribes.remove(accessory.address)?.invoke()
                // The closure replaces the entry; if onSubscribe throws, later subscribers in the
                // iteration are not reached for this accessory.
                unsubscribes[accessory.address] = subscriber.onSubscribe(accessory, session)
            }
        } ?: scopedLogger.error("Unable to subscribe to notifications from ${accessory.name} (no session)")
    }

    /**
     * Unsubscribe from listening for incoming notifications on the provided accessory,
     * if currently subscribed.
     */
    fun unsubscribeFromNotifications(accessory: Accessory) {
        // Removing before invoking means each closure runs at most once, and unknown addresses are
        // a no-op.
        unsubscribes.forEach { (_, unsubscribes) -> unsubscribes.remove(accessory.address)?.invoke() }
    }
}
