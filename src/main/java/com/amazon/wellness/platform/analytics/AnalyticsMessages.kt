/*
 * Commands for analytics work: session lifecycle changes, one event with its attributes and
 * metrics, and a request to submit events. Each message can carry a CompletableDeferred<Unit>,
 * null by default, through which the sender may wait for its handling.
 */
package com.amazon.wellness.platform.analytics

import kotlinx.coroutines.CompletableDeferred

/**
 * Sealed, so a when over the message type can be exhaustive.
 */
internal sealed class AnalyticsMessages {
    class PauseSession(val deferred: CompletableDeferred<Unit>? = null) : AnalyticsMessages()

    class ResumeSession(val deferred: CompletableDeferred<Unit>? = null) : AnalyticsMessages()

    class StartSession(val deferred: CompletableDeferred<Unit>? = null) : AnalyticsMessages()

    class StopSession(val deferred: CompletableDeferred<Unit>? = null) : AnalyticsMessages()

    class LogEvent(
        val eventName: String,
        val attributes: Map<String, String>,
        val metrics: Map<String, Double>,
        val deferred: CompletableDeferred<Unit>? = null
    ) : AnalyticsMessages()

    class SubmitEvents(val deferred: CompletableDeferred<Unit>? = null) : AnalyticsMessages()
}
