package com.amazon.wellness.platform.storereview

import android.app.Activity
import android.content.Context
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

private const val METRIC_EVENT_NAME = "StoreReview"
private const val TAG = "StoreReviewHelper"

/**
 * Helper class for initiating in-app store reviews
 *
 * @param context Context
 * @param reviewManager manager used to request and launch the review flow
 * @param metrics service metrics the review flow is recorded to
 */
class StoreReviewHelper(
    private val context: Context,
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(context),
    private val metrics: ServiceMetrics = createServiceMetrics(context, TAG)
) {
    /**
     * requestReview will request for the user to rate and review the application in-place.
     *
     * Exception is thrown when -
     * - an error occurs while initiating the in-app review flow.
     *
     * @param currentActivity An activity to be used to launch the in-app review flow.
     */
    @Throws(StoreReviewException::class)
    internal suspend fun requestReview(currentActivity: Activity) {
        // Every failure, including StoreReviewException, is logged and replaced by a
        // StoreReviewException carrying a fixed message, so callers never see the original error
        // type.
        try {
            val metricsClient = metrics.metrics
            val metricEvent = metricsClient.createMetricEvent(metrics.serviceName, METRIC_EVENT_NAME)
            // Nesting the finally blocks means the timer is always added before the event is
            // recorded, even when the review flow throws.
            try {
                val startTime = Date().time
                try {
                    // call reviewManager and await result of launching of the in-app-review flow
                    runCatching {
                        // The launch step needs the request result, so the two tasks must run in
                        // this order.
                        val reviewRequest = reviewManager.requestReviewFlow().awaitCompletion()
                        reviewManager.launchReviewFlow(currentActivity, reviewRequest).awaitCompletion()
                    }.onFailure { error ->
                        recordCounters(metricEvent, "Error.${error.javaClass.simpleName}")
                        // Rethrowing after counting the error lets the outer finally blocks still
                        // time and record the event.
                        throw error
                    }

                    recordCounters(metricEvent)
                } finally {
                    // Elapsed milliseconds from wall-clock time, e.g. start 1000 and end 1450
                    // gives a timer of 450.
                    metricEvent.addTimer("Time", Date().time - startTime)
                }
            } finally {
                metricsClient.recordMetric(metricEvent, null)
            }
        } catch (e: Exception) {
            AxleLog.error(TAG, "Error occurred ${e.message}")
            throw StoreReviewException("Error occurred while initiating in-app review")
        }
    }

    /**
     * Only the first error key is used. A failure named IOException adds SuccessRate 0.0,
     * IOException 1.0 and SuccessRate.IOException 1.0.
     */
    private fun recordCounters(metricEvent: MetricEvent, vararg errorKeys: String) {
        if (errorKeys.isEmpty()) {
            metricEvent.addCounter("SuccessRate", 1.0)
        } else {
            metricEvent.addCounter("SuccessRate", 0.0)
            metricEvent.addCounter(errorKeys[0], 1.0)
            metricEvent.addCounter("SuccessRate.${errorKeys[0]}", 1.0)
        }
    }

    /**
     * Suspends until the task completes and never cancels it, so a cancelled coroutine still waits
     * for the listener.
     */
    private suspend fun <T : Any> Task<T>.awaitCompletion(): T = suspendCoroutine { cont ->
        addOnCompleteListener { task ->
            when {
                task.isSuccessful -> cont.resume(task.result)
                else -> cont.resumeWithException(task.exception)
            }
        }
    }
}
