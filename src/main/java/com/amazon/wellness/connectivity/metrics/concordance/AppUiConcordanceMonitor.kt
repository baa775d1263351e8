/*
 * Turns app lifecycle signals into timestamped messages and feeds them to one actor coroutine,
 * which decides which APP_UI concordance event to report to the ConnectivityConcordanceMonitor.
 * Sign-up start, main experience and logout arrive through the LifecycleHandler registered in
 * init. Start, resume and pause arrive as Android lifecycle callbacks on this observer. Every path
 * reads the time when the callback fires and only then queues the message. The actor alone owns
 * two state flags, so every state decision is made on a single coroutine in channel order.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch

/**
 * Consumes app lifecycle events and routes them to ConnectivityConcordanceMonitor.
 */
class AppUiConcordanceMonitor(
    private val concordanceMonitor: ConnectivityConcordanceMonitor,
    context: Context,
    private val timeSourceNs: () -> Long = SystemClock::elapsedRealtimeNanos,
    private val coroutineContext: CoroutineContext = Dispatchers.Main,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit =
        ::registerAxleLifecycleHandler
) : LifecycleObserver {
    /**
     * The channel capacity is unlimited, so send never suspends for lack of space. The loop runs
     * on Dispatchers.Default and handles one message at a time, so the local flags below need no
     * locking.
     */
    private val actor = GlobalScope.actor<AppUiMessage>(
        context = Dispatchers.Default,
        capacity = Channel.UNLIMITED
    ) {
        // At most one flag is true at a time. Sign-up start and logout set configuring and clear
        // active, main experience does the reverse, and the other messages leave both unchanged.
        // Both start false, which marks the state before either is known.
        var isConfiguring = false
        var isActive = false
        for (message in channel) {
            when (message) {
                is AppUiMessage.OnOobeStart -> {
                    concordanceMonitor.onConcordanceEvent(
                        ConcordanceOperation.APP_UI,
                        ConcordanceEvent.USER_CONFIGURING,
                        message.eventTimestampNs
                    )
                    isConfiguring = true
                    isActive = false
                }
                is AppUiMessage.OnMainExperience -> {
                    // Reports ACTIVE only on the transition into the main experience. For example,
                    // two OnMainExperience messages in a row produce one ACTIVE event, while the
                    // flags are still reset each time.
                    if (!isActive) {
                        concordanceMonitor.onConcordanceEvent(
                            ConcordanceOperation.APP_UI,
                            ConcordanceEvent.ACTIVE,
                            message.eventTimestampNs
                        )
                    }
                    isActive = true
                    isConfiguring = false
                }
                is AppUiMessage.OnStart -> {
                    // INITIALIZING is reported only while neither state is known, such as on the
                    // first ON_START after launch. Once a state is set, ON_START reports nothing
                    // and the next ON_RESUME re-reports the state instead.
                    if (!isActive && !isConfiguring) {
                        concordanceMonitor.onConcordanceEvent(
                            ConcordanceOperation.APP_UI,
                            ConcordanceEvent.INITIALIZING,
                            message.eventTimestampNs
                        )
                    }
                }
                is AppUiMessage.OnResume -> {
                    // Resume repeats the last known state. If neither flag is set, it reports
                    // nothing, so the INITIALIZING from start stays the latest event.
                    when {
                        isActive -> {
                            concordanceMonitor.onConcordanceEvent(
                                ConcordanceOperation.APP_UI,
                                ConcordanceEvent.ACTIVE,
                                message.eventTimestampNs
                            )
                        }
                        isConfiguring -> {
                            concordanceMonitor.onConcordanceEvent(
                                ConcordanceOperation.APP_UI,
                                ConcordanceEvent.USER_CONFIGURING,
                                message.eventTimestampNs
                            )
                        }
                    }
                }
                is AppUiMessage.OnPause -> {
                    // Pause reports INACTIVE in every state but leaves the flags unchanged. That
                    // way the following resume restores ACTIVE or USER_CONFIGURING.
                    concordanceMonitor.onConcordanceEvent(
                        ConcordanceOperation.APP_UI,
                        ConcordanceEvent.INACTIVE,
                        message.eventTimestampNs
                    )
                }
                is AppUiMessage.OnLogout -> {
                    // Logout is handled exactly like sign-up start: the user is treated as
                    // configuring again.
                    concordanceMonitor.onConcordanceEvent(
                        ConcordanceOperation.APP_UI,
                        ConcordanceEvent.USER_CONFIGURING,
                        message.eventTimestampNs
                    )
                    isConfiguring = true
                    isActive = false
                }
            }
        }
    }

    init {
        // The function returned by the registration call is not kept. These handler callbacks are
        // suspend functions and send straight to the actor, reading the time as each message is
        // built.
        lifecycleRegistrationFn(context,
            object : LifecycleHandler {
                override suspend fun onOobeStart(context: Context) {
                    actor.send(AppUiMessage.OnOobeStart(timeSourceNs()))
                }

                override suspend fun onMainExperience(context: Context) {
                    actor.send(AppUiMessage.OnMainExperience(timeSourceNs()))
                }

                override suspend fun onLogout(context: Context) {
                    actor.send(AppUiMessage.OnLogout(timeSourceNs()))
                }
            }
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        // The time is read on the caller's thread before launching. Any delay in dispatching onto
        // coroutineContext (Main by default) therefore does not shift the recorded event time.
        val timestamp = timeSourceNs()
        GlobalScope.launch(coroutineContext) {
            actor.send(AppUiMessage.OnStart(timestamp))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    internal fun onResume() {
        val timestamp = timeSourceNs()
        GlobalScope.launch(coroutineContext) {
            actor.send(AppUiMessage.OnResume(timestamp))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onPause() {
        val timestamp = timeSourceNs()
        GlobalScope.launch(coroutineContext) {
            actor.send(AppUiMessage.OnPause(timestamp))
        }
    }

    /**
     * Each message carries the time from timeSourceNs in nanoseconds. By default this is
     * elapsedRealtimeNanos, a monotonic clock that keeps counting during sleep. The value is
     * passed unchanged as the event timestamp.
     */
    private sealed class AppUiMessage(open val eventTimestampNs: Long) {
        data class OnOobeStart(override val eventTimestampNs: Long) :
            AppUiMessage(eventTimestampNs)

        data class OnMainExperience(override val eventTimestampNs: Long) :
            AppUiMessage(eventTimestampNs)

        data class OnLogout(override val eventTimestampNs: Long) :
            AppUiMessage(eventTimestampNs)

        data class OnStart(override val eventTimestampNs: Long) :
            AppUiMessage(eventTimestampNs)

        data class OnResume(override val eventTimestampNs: Long) :
            AppUiMessage(eventTimestampNs)

        data class OnPause(override val eventTimestampNs: Long) :
            AppUiMessage(eventTimestampNs)
    }
}
