/*
 * Holds the single channel to the latency timestamp actor behind a CompletableDeferred, so callers
 * may send before init and simply wait. init completes it once, and send suspends until then.
 */
package com.amazon.wellness.latencytimestamp

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.Metrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.SendChannel

/**
 * Coroutine Actor for handling latency timestamp messages to prevent race conditions
 */
object LatencyTimestampActor {
    private var latencyTimestampActor: CompletableDeferred<SendChannel<LatencyTimestampActions>> =
        CompletableDeferred()

    fun init(metrics: Metrics) {
        // Locking on the deferred keeps concurrent init calls from building two actors; later
        // calls are ignored.
        synchronized(latencyTimestampActor) {
            if (!latencyTimestampActor.isCompleted) {
                try {
                    latencyTimestampActor.complete(createLatencyTimestampActor(metrics))
                } catch (e: Throwable) {
                    // A failed creation is kept, so every later send rethrows it from await.
                    latencyTimestampActor.completeExceptionally(e)
                }
            }
        }
    }

    suspend fun send(msg: LatencyTimestampActions) {
        AxleLog.debug("StartUpMetrics", "sending latency Timestamp message")
        latencyTimestampActor.await().send(msg)
    }
}
