/*
 * Runs all analytics work one message at a time on a single actor coroutine that drives a
 * PinpointManager. AnalyticsActor.init builds the actor once and publishes it through a
 * CompletableDeferred, so send suspends until init has run and then enqueues into an unlimited
 * channel. Session messages map to session client calls. LogEvent records a decorated event and
 * may start a throttled submit, and SubmitEvents flushes every time. Every branch runs its work
 * through pinpointProvider together with the message's deferred, and failures are logged and
 * counted so the loop keeps going.
 */
package com.amazon.wellness.platform.analytics

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.SendChannel
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/** Used to channel analytics events to the [PinpointManager]. */
internal object AnalyticsActor {
    /**
     * This deferred is completed at most once. If building the actor throws, every later await
     * rethrows that error.
     */
    private val actor: CompletableDeferred<SendChannel<AnalyticsMessages>> = CompletableDeferred()

    fun init(
        context: Context,
        auth: Authentication,
        pinpointProvider: suspend (
            ready: CompletableDeferred<Unit>?,
            block: suspend (PinpointManager) -> Unit
        ) -> Unit
    ) {
        // Locking on the deferred stops concurrent init calls from building two actors. Any call
        // after the first completion does nothing, even when that completion was a failure.
        synchronized(actor) {
            if (!actor.isCompleted) {
                try {
                    actor.complete(
                        createAnalyticsActor(
                            pinpointProvider,
                            createServiceMetrics(context, "AnalyticsActor"),
                            AnalyticsDefaultAttributesDecorator(auth, BuildInfo.current())
                        )
                    )
                } catch (e: Throwable) {
                    actor.completeExceptionally(e)
                }
            }
        }
    }

    suspend fun send(msg: AnalyticsMessages) {
        AxleLog.debug("AnalyticsActor", "sending message")
        // If init is never called, this await suspends forever.
        actor.await().send(msg)
    }
}

private const val TAG = "AnalyticsActor"

// Time of the last successful conditional submit; conditional submits happen at most once every 10 minutes.
private var mostRecentConditionalSubmitTimeMills = AtomicLong(0)

/**
 * Submits at most once per 10 minutes. With the last submit at 0 and now at 600000 ms, the gap is
 * not below 600000, so the submit runs; at 599999 it returns early. Because the initial value is
 * 0, the first call always passes.
 */
private fun conditionallySubmitEvents(
    pinpointManager: PinpointManager,
    metrics: ServiceMetrics
) {
    val currentTimeMillis = System.currentTimeMillis()
    if (currentTimeMillis - mostRecentConditionalSubmitTimeMills.get() < TimeUnit.MINUTES.toMillis(10)) {
        return
    }

    // The submit is launched apart from the actor, so the actor can take its next message while
    // the event database is counted and flushed.
    GlobalScope.launchInstrumented("AnalyticsActor.conditionallySubmitEvents") {
        try {
            val allEvents = pinpointManager.analyticsClient.allEvents.size
            metrics.event("eventDB") { metric ->
                metric.addCounter("num_events", allEvents)
            }
            pinpointManager.analyticsClient.submitEvents()
            // The timestamp is set only after submitEvents returns, so a failed submit lets the
            // next LogEvent try again.
            mostRecentConditionalSubmitTimeMills.set(System.currentTimeMillis())
        } catch (e: Exception) {
            AxleLog.error(TAG, "Unexpected error in the conditionallySubmitEvents", e)
            // getAnalyticsMetrics can return null, and in that case the failure is only logged.
            getAnalyticsMetrics()?.let {
                it.event(TAG) { metric ->
                    metric.addCounter("UnknownException.${e.javaClass.simpleName}", 1.0)
                }
            }
        }
    }
}

/**
 * Creates the AnalyticsActor.
 *
 * @param pinpointProvider awaits for pinpoint
 */
@OptIn(ObsoleteCoroutinesApi::class)
internal fun createAnalyticsActor(
    pinpointProvider: suspend (CompletableDeferred<Unit>?, suspend (PinpointManager) -> Unit) -> Unit,
    metrics: ServiceMetrics,
    decorator: DefaultAttributesDecorator
): SendChannel<AnalyticsMessages> = GlobalScope.actor(capacity = Channel.UNLIMITED) {
    // The handler is built inside the actor coroutine, so the first message waits for it. With
    // unlimited capacity, send never suspends on a full buffer.
    AxleLog.debug(TAG, "Creating Analytics messageHandler")
    val messageHandler = createMessageHandler(decorator, pinpointProvider, metrics)

    // wait for new messages and handle them one at a time
    for (message in channel) {
        // A failure here is counted under the message's class name, for example
        // AnalyticsEventDropped.IOException under StartSession, and the loop continues with the
        // next message.
        try {
            messageHandler(message)
        } catch (e: Exception) {
            AxleLog.error(TAG, "Unexpected error in handler, message might be dropped", e)
            metrics.event(message.javaClass.simpleName) {
                it.addCounter("AnalyticsEventDropped.${e.javaClass.simpleName}", 1.0)
            }
        }
    }
}

/**
 * Returns a closure that dispatches on the message type. Each branch hands the message's deferred
 * and its PinpointManager work to pinpointProvider, and the actor awaits that call before it takes
 * the next message.
 */
private suspend fun createMessageHandler(
    decorator: DefaultAttributesDecorator,
    pinpointProvider: suspend (CompletableDeferred<Unit>?, suspend (PinpointManager) -> Unit) -> Unit,
    metrics: ServiceMetrics
): suspend (AnalyticsMessages) -> Unit {
    val methodName = "createMessageHandler"
    return { message ->
        AxleLog.debug(TAG, "received message")

        // All work for a message is done through the pinpointProvider;
        // the next message in the queue does not get processed until this one is done.
        when (message) {
            is AnalyticsMessages.StartSession ->
                pinpointProvider(message.deferred) { pinpointManager ->
                    AxleLog.debug(TAG, "handling StartSession")
                    pinpointManager.sessionClient.startSession()
                }

            is AnalyticsMessages.PauseSession ->
                pinpointProvider(message.deferred) { pinpointManager ->
                    AxleLog.debug(TAG, "handling PauseSession")
                    pinpointManager.sessionClient.pauseSession()
                }

            is AnalyticsMessages.ResumeSession ->
                pinpointProvider(message.deferred) { pinpointManager ->
                    AxleLog.debug(TAG, "handling ResumeSession")
                    pinpointManager.sessionClient.resumeSession()
                }

            is AnalyticsMessages.StopSession ->
                pinpointProvider(message.deferred) { pinpointManager ->
                    AxleLog.debug(TAG, "handling StopSession")
                    pinpointManager.sessionClient.stopSession()
                }

            is AnalyticsMessages.LogEvent ->
                pinpointProvider(message.deferred) { pinpointManager ->
                    AxleLog.debug(TAG, "handling LogEvent")
                    // LogEvent failures are caught here, so they are counted as handler.<exception
                    // class> and never reach the actor's drop counter. The finally block counts
                    // every attempt as handler.LogEvent, whether it succeeded or not.
                    try {
                        logEvent(pinpointManager, message, decorator)
                        conditionallySubmitEvents(pinpointManager, metrics)
                    } catch (e: Exception) {
                        AxleLog.error(TAG, "Received ${e.message}, event of ${message.eventName} will be dropped")
                        metrics.event(methodName) {
                            it.addCounter("handler.${e.javaClass.simpleName}", 1.0)
                        }
                    } finally {
                        metrics.event(methodName) {
                            it.addCounter("handler.LogEvent", 1.0)
                        }
                    }
                }

            is AnalyticsMessages.SubmitEvents ->
                pinpointProvider(message.deferred) { pinpointManager ->
                    AxleLog.debug(TAG, "handling SubmitEvents")
                    // Unlike the throttled path, this submits on every request and leaves the
                    // throttle timestamp unchanged.
                    val allEvents = pinpointManager.analyticsClient.allEvents.size
                    metrics.event("eventDB") { metric ->
                        metric.addCounter("num_events", allEvents)
                    }
                    pinpointManager.analyticsClient.submitEvents()
                }
        }
    }
}

/**
 * Caller attributes are added first and the decorator's defaults after them. The event the
 * decorator returns is the one that gets the metrics, each converted to Double. recordEvent stores
 * the event locally, and it is sent only by a later submitEvents.
 */
private suspend fun logEvent(
    pinpointManager: PinpointManager,
    message: AnalyticsMessages.LogEvent,
    decorator: DefaultAttributesDecorator
) {
    val client = pinpointManager.analyticsClient
    client.createEvent(message.eventName).also { event ->
        message.attributes.forEach { (key, value) ->
            event.addAttribute(key, value)
        }
        decorator.addDefaultAttributes(message, event).also { decoratedEvent ->
            message.metrics.forEach { (key, value) ->
                decoratedEvent.addMetric(key, value.toDouble())
            }
            client.recordEvent(decoratedEvent)
        }
    }
}
