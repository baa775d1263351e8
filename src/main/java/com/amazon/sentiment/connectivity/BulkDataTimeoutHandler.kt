package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics

/**
 * Object to handle timeout for reading incoming segment chunk reading
 *
 * @param waitTimeoutDurationMillis how long to wait in milliseconds before timing out
 * @param bulkDataSession a bulk data session object which provides the session id
 * @param metricMethod an object of MetricMethod enum which provides information regarding metric
 */
class BulkDataTimeoutHandler(
    private val waitTimeoutDurationMillis: Long,
    private val bulkDataSession: BulkDataSession,
    private val metricMethod: MetricMethod,
) {

    private val logTag: String = "${this::class.java.simpleName}"

    private var waitTimeoutInstant: Long? = null

    /**
     * Initialize the timeout handler to begin the countdown.
     */
    fun start() {
        logXdebug("BulkDataTimeoutHandler started")
        logXdebug("Timeout countdown started for session ${bulkDataSession.getSessionIdentifier()}. " +
                "Session will timeout in $waitTimeoutDurationMillis ms. Current system time: ${System.currentTimeMillis()}")

        Metrics.startTimer(metricMethod, MetricTimerName.READ_INCOMING_SEGMENT_CHUNK_WAIT_TIME)
        // The deadline is fixed here from wall-clock time; calling start() again restarts the
        // timer and moves the deadline.
        waitTimeoutInstant = System.currentTimeMillis() + waitTimeoutDurationMillis
    }

    /**
     * Stop the timeout handler and clear the expiry time instant
     */
    fun stopAndReset() {
        // Throws IllegalStateException if start() was not called, and also on a second call,
        // because the instant is cleared below.
        checkState()
        logXdebug("BulkDataTimeoutHandler stopped")
        Metrics.stopTimer(metricMethod, MetricTimerName.READ_INCOMING_SEGMENT_CHUNK_WAIT_TIME)
        waitTimeoutInstant = null
    }

    /**
     * Logs and records a timeout error if the timeout has expired while waiting for blocks.
     *
     * @param chunksToRead number of chunks to read
     */
    fun explode(chunksToRead: Int) {
        checkState()

        // A call before expiry is a no-op, so this can be polled repeatedly; once expired, every
        // later call logs and records the error again.
        if (!hasExpired()) return

        Logger.e(logTag, "Session with identifier ${bulkDataSession.getSessionIdentifier()} timed out waiting for $chunksToRead blocks. Current system time: ${System.currentTimeMillis()}. Timeout instant: $waitTimeoutInstant")

        Metrics.recordError(metricMethod, MetricErrorName.READ_INCOMING_SEGMENT_CHUNK_TIMEOUT)
        Metrics.stopTimer(metricMethod, MetricTimerName.READ_INCOMING_SEGMENT_CHUNK_WAIT_TIME)
    }

    fun hasExpired(): Boolean {
        checkState()

        // Expiry is inclusive: with start at 1000 and a 500 ms duration, a check at exactly 1500
        // counts as expired.
        return System.currentTimeMillis() >= waitTimeoutInstant!!
    }

    /**
     * Guards every public method except start(), so the non-null assertion in hasExpired cannot
     * fail.
     */
    private fun checkState() {
        if (waitTimeoutInstant == null) {
            throw IllegalStateException("Timeout handler has not been properly initialized. Call start() to initialize.")
        }
    }

    private fun logXdebug(message: String) {
        Logger.d(logTag, message)
    }
}
