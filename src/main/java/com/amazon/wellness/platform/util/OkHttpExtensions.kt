package com.amazon.wellness.platform.util

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Response

/**
 * SocketTimeoutException extends InterruptedIOException, so any interrupted IO also counts as
 * TIMEOUT; the branch order decides which class wins.
 */
private fun classifyOkHttpError(error: IOException): OkHttpErrorClassification =
    when (error) {
        is SocketTimeoutException, is InterruptedIOException ->
            OkHttpErrorClassification.TIMEOUT
        is UnknownHostException, is SocketException ->
            OkHttpErrorClassification.CONNECTION_ERROR
        is SSLException ->
            OkHttpErrorClassification.SSL_ERROR
        else ->
            OkHttpErrorClassification.OTHER
    }

/**
 * Execute a request in a suspending manner
 *
 * @param throwOnUnsuccessfulStatusCodes if true any unsuccessful status code will be
 * converted to an IOException
 * @return the response
 * @throws [OkHttpIOException]
 */
suspend fun Call.executeSuspend(throwOnUnsuccessfulStatusCodes: Boolean = true) =
    suspendCancellableCoroutine<Response> { continuation ->
        continuation.invokeOnCancellation { cancel() }
        // Async enqueue keeps the thread free; cancelling the coroutine cancels the call through
        // invokeOnCancellation.
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A cancelled continuation cannot be resumed again, so late callbacks are dropped.
                if (continuation.isCancelled) {
                    return
                }

                // With throwOnUnsuccessfulStatusCodes false, error responses are returned and the
                // caller must close the body.
                if (!response.isSuccessful && throwOnUnsuccessfulStatusCodes) {
                    // The body is closed before the exception is thrown, since the response is not
                    // handed back.
                    response.body.use {
                        continuation.resumeWithException(
                            OkHttpIOException.OkHttpServiceException(
                                response.code,
                                response.headers,
                                response.message
                            )
                        )
                    }
                    return
                }

                continuation.resume(response)
            }

            // Every transport failure is wrapped, so callers only see OkHttpIOException
            // subclasses.
            override fun onFailure(call: Call, exception: IOException) {
                if (continuation.isCancelled) {
                    return
                }

                continuation.resumeWithException(
                    OkHttpIOException.OkHttpClientException(
                        classifyOkHttpError(exception),
                        exception
                    )
                )
            }
        })
    }

/**
 * Get the x-amzn-requestId (can be used for support)
 */
val Headers.requestId get() = this[CommonServiceResponseHeaders.REQUEST_ID]
/**
 * Null when the response has no trace header.
 */
val Headers.xrayTraceId get() = this[CommonServiceResponseHeaders.X_RAY_TRACE_ID]

/**
 * The request ID header as a function, for callers that read it that way.
 */
@JvmName("requestIdOf")
fun Headers.getRequestId(): String? = requestId

/**
 * The X-Ray trace ID header as a function, for callers that read it that way.
 */
@JvmName("xrayTraceIdOf")
fun Headers.getXrayTraceId(): String? = xrayTraceId

/**
 * The X-Ray trace ID header of [headers], or null.
 */
@JvmName("xrayTraceIdFrom")
fun getXrayTraceId(headers: Headers): String? = headers.xrayTraceId
