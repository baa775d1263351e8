package com.amazon.wellness.platform.analytics

/** The suspending API for logging analytics events. */
interface SuspendAnalytics {
    /**
     * Logs an event with its attributes and metrics; returns once the event has been recorded.
     */
    suspend fun logEventSuspend(
        eventName: String,
        attributes: Map<String, String>,
        metrics: Map<String, Double>
    )

    /**
     * Submits the recorded events; returns once the submission has been made.
     */
    suspend fun submitEventsSuspend()
}
