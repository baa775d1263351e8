/*
 * Turns a callback-based audio header fetch from VbmConnectivityManager into a suspending call
 * that returns a VbmDeviceErrorCode. run launches the fetch in the given scope and suspends until
 * the completion or failure callback resumes it. Caller-supplied onComplete or onFailure runs
 * first.
 */
package com.amazon.sentiment.connectivity

import com.amazon.sentiment.exceptions.AccessoryResponseException
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.CoroutineScope

internal class AudioHeadersTimeout(
    private val onComplete: () -> Unit,
    private val metricMethod: MetricMethod,
    private val timeoutMetric: MetricErrorName,
    private val onFailure: (Throwable) -> Unit,
    private val accessoryId: String,
    private val onSuccess: (String, AudioManifestEntryContents, String, Int, Int) -> Unit
) {

    /**
     * Suspends until getAudioHeaders calls one of the two wrapping callbacks. onSuccess is passed
     * through unchanged and never resumes the caller.
     */
    suspend fun run(
        scope: CoroutineScope
    ): VbmDeviceErrorCode = suspendCancellableCoroutine { continuation ->
        val timeoutCompletedAndResumeOnComplete = {
            onComplete()
            Metrics.recordErrorRate(
                metricMethod,
                timeoutMetric,
                0.0
            )
            continuation.resume(VbmDeviceErrorCode.SUCCESS)
        }

        // An AccessoryResponseException maps to NOT_FOUND, and any other throwable maps to
        // INVALID.
        val timeoutFailureAndResumeOnFailure: (Throwable) -> Unit =
            {
                onFailure(it)
                if (it is AccessoryResponseException) {
                    continuation.resume(VbmDeviceErrorCode.NOT_FOUND)
                } else {
                    continuation.resume(VbmDeviceErrorCode.INVALID)
                }
            }

        val timeoutJob = scope.launch {
            VbmConnectivityManager.getAudioHeaders(
                accessoryId,
                onSuccess,
                timeoutFailureAndResumeOnFailure,
                timeoutCompletedAndResumeOnComplete,
                metricMethod
            )
        }
        if (timeoutJob.isActive) {
            // Registered only while the job is still active, so cancelling the suspended caller
            // also cancels the fetch.
            continuation.invokeOnCancellation {
                timeoutJob.cancel()
            }
        }
    }
}
