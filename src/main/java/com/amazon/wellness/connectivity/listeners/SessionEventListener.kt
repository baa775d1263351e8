/*
 * Passes session lifecycle callbacks on to an EventEmitter and keeps notification subscriptions in
 * step with them. On connect, it emits CONNECTED and then launches
 * SubscriptionManager.subscribeToNotifications on a coroutine. On disconnect, failure or release,
 * the unsubscribe helper first asks SubscriptionManager to unsubscribe, then logs and emits. Each
 * event is a SessionEventContext tagged with LEGACY_SESSION_EVENT_TYPE. Separately, serialize
 * converts an AccessorySessionStatus into an AccessorySessionStatusContext, keeping its flags and
 * writing its status as a string.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.alexa.accessory.AccessoryTransport
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val LOG_TAG = "ConnectivityListener"

@Deprecated(
    message = "Events are still emitted for this type for legacy purposes, but all events should be emitted via ACCESSORY_SESSION_EVENT_TYPE instead.",
    replaceWith = ReplaceWith(expression = "ACCESSORY_SESSION_EVENT_TYPE"),
)
const val LEGACY_SESSION_EVENT_TYPE = "SessionEvent"

const val ACCESSORY_SESSION_EVENT_TYPE = "AccessorySessionEvent"

/**
 * The three flags are copied as they are, and sessionStatus becomes its serializedValue, e.g.
 * SessionStatus.CONNECTED_AND_HEALTHY becomes "ConnectedAndHealthy".
 */
fun AccessorySessionStatus.serialize() = AccessorySessionStatusContext(
    isKnownAccessory = isKnownAccessory,
    needsSetup = needsSetup,
    isFlaggedForAttention = isFlaggedForAttention,
    sessionStatus = sessionStatus.serializedValue
)

/**
 * Receives and acts on notifications about sessions.
 */
class SessionEventListener(
    private val subscriptionManager: SubscriptionManager,
    private val eventEmitter: EventEmitter,
    private val logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : AccessorySessionListener() {
    override fun onAccessorySessionCreated(accessory: Accessory) {
        logger.info(LOG_TAG, "Session created for ${accessory.name}")
        eventEmitter.emit(context(SessionEvent.CREATED, accessory))
    }

    override fun onAccessorySessionConnected(accessory: Accessory) {
        logger.info(LOG_TAG, "Session connected for ${accessory.name}")
        eventEmitter.emit(context(SessionEvent.CONNECTED, accessory))
        // Subscribing is launched rather than awaited, so this callback returns without waiting
        // for it. It runs in the constructor's coroutineContext, which is Dispatchers.Default
        // unless another context is passed in.
        GlobalScope.launch(context = coroutineContext) {
            subscriptionManager.subscribeToNotifications(accessory)
        }
    }

    override fun onAccessorySessionDisconnected(accessory: Accessory) {
        // Unsubscribing happens before the log and the event, in this and the two following
        // callbacks.
        unsubscribe(accessory) {
            logger.info(LOG_TAG, "Session disconnected for ${accessory.name}")
            eventEmitter.emit(context(SessionEvent.DISCONNECTED, accessory))
        }
    }

    override fun onAccessorySessionFailed(accessory: Accessory, error: Throwable) {
        unsubscribe(accessory) {
            logger.error(LOG_TAG, "Session failed for ${accessory.name}", error)
            eventEmitter.emit(context(SessionEvent.FAILED, accessory))
        }
    }

    override fun onAccessorySessionReleased(accessory: Accessory) {
        unsubscribe(accessory) {
            logger.info(LOG_TAG, "Session released for ${accessory.name}")
            eventEmitter.emit(context(SessionEvent.RELEASED, accessory))
        }
    }

    override fun onAccessorySessionTransportChanged(
        oldAccessory: Accessory,
        oldTransport: AccessoryTransport.Type?,
        newAccessory: Accessory,
        newTransport: AccessoryTransport.Type?
    ) {
        logger.info(LOG_TAG, "Session transport for ${oldAccessory.name} changed from $oldTransport. to $newTransport")
        // The log names the old accessory, but the event carries the new accessory's id.
        eventEmitter.emit(context(SessionEvent.TRANSPORT_CHANGED, newAccessory))
    }

    // unsubscribeFromNotifications runs synchronously before block, so if it throws, block is
    // skipped and no event is emitted.
    private fun unsubscribe(accessory: Accessory, block: () -> Unit) {
        subscriptionManager.unsubscribeFromNotifications(accessory)
        block()
    }

    private fun context(sessionEvent: SessionEvent, accessory: Accessory): SessionEventContext {
        return SessionEventContext(
            payloadValue = sessionEvent.payloadValue,
            accessory = accessory.toAccessoryId()
        )
    }

    // Unlike the scanner payload, accessory is always set here, and payloadType defaults to the
    // legacy type.
    data class SessionEventContext(
        val payloadType: String = LEGACY_SESSION_EVENT_TYPE,
        val payloadValue: String,
        val accessory: AccessoryId
    )

    /**
     * Different events that can occur with an Accessory session.
     */
    @Deprecated(
        "CONNECTED state is ambiguous, please use SessionStatus instead",
        ReplaceWith("SessionStatus")
    )
    // These payloadValue strings match SessionStatus's serialized values for the states both enums
    // share, such as "Created" and "Released".
    enum class SessionEvent(val payloadValue: String) {
        CREATED("Created"),
        CONNECTED("Connected"),
        DISCONNECTED("Disconnected"),
        FAILED("Failed"),
        RELEASED("Released"),
        TRANSPORT_CHANGED("TransportChanged")
    }
}
