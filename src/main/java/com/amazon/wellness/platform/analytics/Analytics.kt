/*
 * Declares the analytics interface. It inherits suspending logging and adds only a deprecated
 * blocking logEvent that takes string attributes and numeric metrics.
 */
package com.amazon.wellness.platform.analytics

private const val TAG = "Analytics"

/** An API for logging analytics events. */
interface Analytics : SuspendAnalytics {
    @Deprecated(
        "Use `logEventSuspend()` instead." +
            " For non-suspending behavior, wrap your code in `launch { ... }`."
    )
    fun logEvent(
        eventName: String,
        attributes: Map<String, String>,
        metrics: Map<String, Double>
    )
}
