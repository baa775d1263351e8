/*
 * Looks up weblab treatments through a client from AxleWeblabHelper and wraps each lookup in a
 * metric event. Nested try blocks make sure every lookup, whether it succeeds or throws, adds a
 * SuccessRate counter and a Time timer. A failed lookup also adds error-category counters and a
 * separate WeblabFailure event. The outer event is then recorded once. The other methods use the
 * same client to refresh its cache or set its directed ID and session ID.
 */
package com.amazon.wellness.platform.weblab

import android.content.Context
import com.amazon.weblab.mobile.model.MobileWeblabException
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import java.util.Date
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult

private const val TAG = "AxleWeblab"

/**
 * Implementation of [IAxleWeblab] that uses [AxleWeblabHelper] to obtain a
 * WeblabClient at runtime for the given context and directed ID.
 */
class AxleWeblab(
    private val context: Context,
    private val helper: AxleWeblabHelper,
    private val metrics: ServiceMetrics = context.createServiceMetrics("AxleWeblab"),
) : IAxleWeblab {

    override suspend fun getTreatmentAndRecordTrigger(weblabName: String): String {
        // The event is created outside every try, so the outermost finally can always record it.
        val metricEvent = metrics.metrics.createMetricEvent(metrics.serviceName, "AxleWeblab.get")
        try {
            val startTime = Date().time
            var errorCategory: String? = null
            try {
                try {
                    val treatment =
                        try {
                            // Each call asks the helper for the client again, and the trigger is
                            // recorded as part of reading the treatment.
                            val weblabTreatment =
                                helper
                                    .getWeblabClient()
                                    .getWeblab(weblabName)
                                    .treatmentAndRecordTrigger
                                    .treatment
                            AxleLog.info(TAG, "Weblab $weblabName has treatment $weblabTreatment")
                            weblabTreatment
                        } catch (ex: Exception) {
                            AxleLog.error(TAG, "Failed to obtain weblab $weblabName.", ex)
                            // Counts failures per weblab name in their own event, apart from the
                            // per-call event.
                            val failureEvent =
                                metrics.metrics.createMetricEvent(metrics.serviceName, "WeblabFailure")
                            try {
                                failureEvent.addCounter(weblabName, 1.0)
                            } finally {
                                // Recording happens in finally, so the failure event is still sent
                                // if addCounter throws.
                                metrics.metrics.recordMetric(failureEvent, null)
                            }
                            // Rethrows the original exception so the enclosing catch can classify
                            // it and the caller still sees it.
                            throw ex
                        }
                    // Returning from here still runs both finally blocks, and errorCategory stays
                    // null, so the call counts as a success.
                    return treatment
                } catch (ex: Throwable) {
                    // Builds the category from the runtime class, so an IllegalStateException
                    // gives "Error.IllegalStateException".
                    errorCategory = "Error.${ex::class.java.simpleName}"
                    throw ex
                } finally {
                    if (errorCategory == null) {
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0)
                        // A failure is counted three ways: SuccessRate 0, the bare category, and
                        // the category prefixed with "SuccessRate.".
                        metricEvent.addCounter(errorCategory, 1.0)
                        metricEvent.addCounter("SuccessRate.$errorCategory", 1.0)
                    }
                }
            } finally {
                // Elapsed wall-clock milliseconds; for example, a start at 1000 and an end at 1250
                // records 250.
                metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
            }
        } finally {
            // Runs last on every path, so each call records exactly one event.
            metrics.metrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * The annotation only declares the exception for Java callers; the RuntimeException below is
     * thrown as well.
     */
    @Throws(MobileWeblabException::class)
    suspend fun updateWeblabCache() {
        try {
            val isWeblabUpdated = helper.getWeblabClient().update()
            if (isWeblabUpdated) {
                AxleLog.debug(TAG, "Successfully updated weblab cache")
            } else {
                // A false result becomes an exception, which the catch below logs a second time
                // before rethrowing.
                AxleLog.error(TAG, "Some issue happened when updating weblab cache")
                throw RuntimeException(
                    "weblab update failed due to unknown issues",
                )
            }
        } catch (ex: Exception) {
            AxleLog.error(TAG, "Error updating weblab cache", ex)
            throw ex
        }
    }

    @Suppress("unused")
    suspend fun updateWeblabClient(directedId: String) {
        val weblab = helper.getWeblabClient()
        weblab.setDirectedId(directedId)
        // The directed ID is set on the client first, and then the helper's session ID for that
        // same ID is applied.
        val sessionToken = helper.getSessionId(directedId)
        weblab.setSessionId(sessionToken)
    }
}

private const val SUCCESSFUL = "Successful"
private const val REJECTED_FOR_ALLOCATION_MISMATCH = "RejectedForAllocationMismatch"
private const val OVERRIDDEN = "Overridden"
private const val OVERRIDDEN_LOCALLY = "OverriddenLocally"

/**
 * Maps the four known trigger results to fixed strings; any other value throws a RuntimeException
 * naming that value.
 */
private fun getTriggerResult(result: MobileWeblabTriggerResult): String {
    return when (result) {
        MobileWeblabTriggerResult.SUCCESSFUL -> SUCCESSFUL
        MobileWeblabTriggerResult.REJECTED_FOR_ALLOCATION_MISMATCH -> REJECTED_FOR_ALLOCATION_MISMATCH
        MobileWeblabTriggerResult.OVERRIDDEN -> OVERRIDDEN
        MobileWeblabTriggerResult.OVERRIDDEN_LOCALLY -> OVERRIDDEN_LOCALLY
        else -> throw RuntimeException("Unsupported weblab result type: $result")
    }
}
