/*
 * Turns the callback-based audio segment transfer of VbmConnectivityManager.getAudioSegment into a
 * suspending call. The call returns a VbmDeviceErrorCode. The transfer runs in a child coroutine
 * launched in the receiver scope. Its error and completion callbacks call the caller's handlers
 * first and then resume the suspended caller. Cancelling the caller cancels the transfer job if it
 * is still active.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.sentiment.exceptions.AccessoryTimeoutException
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CancellableContinuation
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.suspendCancellableCoroutine

import java.io.IOException

import kotlinx.coroutines.CoroutineScope

/**
 * Errors map to codes by type. BulkDataException takes its own code, AccessoryTimeoutException
 * gives BUSY, IOException gives INVALID, and anything else gives UNKNOWN. For example, a timeout
 * resumes the caller with BUSY after onError has run.
 */
internal suspend fun CoroutineScope.awaitAudioSegment(
    onError: (Throwable) -> Unit,
    onComplete: () -> Unit,
    metricMethod: MetricMethod,
    accessoryId: String,
    identifier: String,
    onChunkReceived: suspend (ByteArray, Int, Int) -> Boolean,
    startingChunk: Int
): VbmDeviceErrorCode =
    suspendCancellableCoroutine { continuation: CancellableContinuation<VbmDeviceErrorCode> ->

        val onErrorResume = { throwable: Throwable ->
            onError(throwable)
            when (throwable) {
                is BulkDataException ->
                    continuation.resume(VbmDeviceErrorCode.fromErrorCode(throwable.errorCode))
                is AccessoryTimeoutException ->
                    continuation.resume(VbmDeviceErrorCode.BUSY)
                is IOException ->
                    continuation.resume(VbmDeviceErrorCode.INVALID)
                else ->
                    continuation.resume(VbmDeviceErrorCode.UNKNOWN)
            }
        }

        // The zero timeout rate is recorded after the resume, so it does not delay the caller's
        // wakeup.
        val onCompleteResume = {
            onComplete()
            continuation.resume(VbmDeviceErrorCode.SUCCESS)
            Metrics.recordErrorRate(metricMethod, MetricErrorName.AUDIO_SEGMENT_TRANSFER_REQUEST_TIMEOUT, 0.0)
        }

        // The launch uses the receiver scope, so the job's lifetime follows that scope as well as
        // the cancellation hook below.
        val job = launch {
            VbmConnectivityManager.getAudioSegment(
                accessoryId,
                identifier,
                onChunkReceived,
                onErrorResume,
                onCompleteResume,
                startingChunk
            )
        }

        // The isActive check skips the cancel when the transfer job has already finished.
        continuation.invokeOnCancellation {
            if (job.isActive) job.cancel()
        }
    }
