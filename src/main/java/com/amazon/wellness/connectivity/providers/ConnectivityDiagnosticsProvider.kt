/*
 * Fetches raw diagnostics bytes of a requested type from an accessory session in two stages. It
 * first suspends on the session's diagnostics query, subscribed on the given coroutine context,
 * until a Source stream arrives. It then drains that stream on the scheduler worker. A
 * CompletableDeferred carries the bytes or the failure back to the suspended caller, and timeouts
 * in each stage are rewrapped as AccessoryTimeoutException with a stage-specific label.
 */
package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.io.Source
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass
import com.amazon.wellness.connectivity.utility.AccessoryTimeoutException
import com.amazon.wellness.connectivity.utility.readAllData
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers

/**
 * A generic [DiagnosticsProvider] implementation that uses the alexa-accessories Connectivity
 * SDK to fetch arbitrary diagnostic data from the remote [AccessorySession].
 *
 * @property workerThread The [Scheduler.Worker] on which to wait upon [readAllData].
 * @property coroutineContext The [CoroutineContext] on which to subscribe to the
 *  internal query used to fetch diagnostics data.
 */
class ConnectivityDiagnosticsProvider(
    private val workerThread: Scheduler.Worker = Schedulers.io().createWorker(),
    private val coroutineContext: CoroutineContext = Dispatchers.Main
) : DiagnosticsProvider {

    /** @see DiagnosticsProvider.getDiagnostics */
    override suspend fun getDiagnostics(
        session: AccessorySession,
        type: DiagnosticsOuterClass.DiagnosticsType,
        timeoutMillis: Long
    ): ByteArray {
        // Bridges the read on the worker back to this coroutine; the scheduled task completes it
        // with either the bytes or the error.
        val queryDeferred: CompletableDeferred<ByteArray> = CompletableDeferred()

        val source: Source = try {
            subscribeOnContextSingle(coroutineContext) {
                // A positive timeoutMillis bounds the wait for the stream, so 5000 fails after
                // five seconds; zero or a negative value waits with no limit.
                if (timeoutMillis > 0) {
                    session.diagnosticsRepository
                        .queryDiagnostics(type)
                        .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                } else {
                    session.diagnosticsRepository.queryDiagnostics(type)
                }
            }
        } catch (e: TimeoutException) {
            // The label distinguishes a timeout while waiting for the stream from a timeout while
            // reading it.
            throw AccessoryTimeoutException(
                "DiagnosticsProvider.queryDiagnostics",
                "Timed out waiting for accessory response to a $type diagnostics request",
                e
            )
        }

        // The blocking drain runs on the worker, so it never runs on the coroutine context, which
        // defaults to the main dispatcher.
        workerThread.schedule {
            try {
                queryDeferred.complete(source.readAllData())
            } catch (e: InterruptedIOException) {
                // An interrupted read is reported as a read timeout on the diagnostics stream.
                queryDeferred.completeExceptionally(
                    AccessoryTimeoutException(
                        "DiagnosticsProvider.readAllData",
                        "Timed out reading response data on the diagnostics stream for " +
                            "$type diagnostics",
                        e
                    )
                )
            } catch (e: Throwable) {
                // Any other failure is passed on unchanged, so await rethrows it in the caller.
                queryDeferred.completeExceptionally(e)
            }
        }

        // Suspends until the worker task completes the deferred.
        return queryDeferred.await()
    }
}
