/*
 * Provides a (String, Throwable) callback that, for a session header that could not be cleared,
 * records a CLEAR_SESSION_END error metric and logs the failure.
 */
package com.amazon.sentiment.accessory

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

internal object ClearSessionHeaderErrorLogger : (String, Throwable) -> Unit {
    override fun invoke(headerId: String, e: Throwable) {
        Metrics.recordError(
            method = MetricMethod.ACCESSORY_SYNC,
            name = MetricErrorName.CLEAR_SESSION_END
        )
        // The metric carries no header id, so only this log line identifies the failing header.
        Logger.e("AudioTrfOrchestrator", "Failed to clear session header [headerId=$headerId] : $e")
    }
}
