package com.amazon.wellness.platform.remoteconfiguration

import com.amazon.wellness.platform.logging.AxleLog
import java.util.Date

/**
 * Never throws: any sync or metrics failure is caught and logged, so callers need no error
 * handling.
 */
internal suspend fun RemoteConfiguration.initialSync() {
    // Send sync failure and timing metrics and log on failure.
    try {
        with(metrics.metrics.createMetricEvent(metrics.serviceName, "initialize")) {
            try {
                val startTime = Date().time
                try {
                    // Name of the failure counter; stays null on success.
                    var failureCounter: String? = null
                    try {
                        // Log the currently held configuration, then explicitly request a sync
                        // to fetch the latest cloud configuration.
                        helper.getCurrentConfiguration().run { AxleLog.debug("RemoteCfg", "Initial remote configuration: ${keys()}") }
                        sync()
                    } catch (e: Throwable) {
                        // Failure.
                        failureCounter = "Error.${e.javaClass.simpleName}"
                        // Rethrown after naming the counter so the outer catch still logs the
                        // original exception.
                        throw e
                    } finally {
                        // Add minimal set of remote configuration metrics.
                        if (failureCounter == null) {
                            addCounter("SuccessRate", 1.0)
                        } else {
                            // SuccessRate is 0.0 or 1.0 per attempt, so its average across events
                            // gives the success fraction.
                            addCounter("SuccessRate", 0.0)
                            addCounter(failureCounter, 1.0)
                            addCounter("SuccessRate.$failureCounter", 1.0)
                        }
                    }
                } finally {
                    // Runs even when sync throws, so the timer records elapsed milliseconds for
                    // failed attempts too.
                    addTimer("Time", Date().time - startTime)
                }
            } finally {
                // Innermost-outer finally guarantees the event is recorded once, after both
                // counters and timer are added.
                metrics.metrics.recordMetric(this, null)
            }
        }
    } catch (e: Throwable) {
        // Log any failure, including a failed sync. Prevent uncaught exception.
        AxleLog.error("RemoteCfg", "Initial remote configuration sync failed:", e)
    }
}
