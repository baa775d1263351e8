/*
 * Drives live fitness streaming on each device and passes its messages on to listeners. Start and
 * stop both go through request, which rejects empty or unset categories, marks the device busy,
 * sends the category numbers through the device session's fitness repository under a timeout, then
 * records outcome and latency. Only when request returns normally is streamingCategories updated.
 * Incoming data and stop messages arrive through the subscriber listener callbacks and go to a
 * snapshot of the listener set. One Mutex guards listeners, streamingCategories and devicesBusy,
 * and it is never held while a request is in flight or a listener runs.
 */
package com.amazon.wellness.connectivity.liveFitnessData

import android.os.SystemClock
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Fitness.LiveFitnessData
import com.amazon.alexa.accessory.protocol.Fitness.StopLiveFitnessData
import com.amazon.alexa.accessory.repositories.fitness.FitnessRepository
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.LiveFitnessDataSubscriber
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.io.format.abs.BiometricDataPoint
import io.reactivex.rxjava3.core.Completable
import java.io.IOException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

private const val LOG_TAG = "LiveFitnessData"

/** How long a device has to answer a start or stop request. */
private const val REQUEST_TIMEOUT_MILLIS = 10_000L

/**
 * Asks devices to start and stop streaming live fitness data, and hands what they stream to the
 * registered listeners. One start or stop request per device runs at a time; a second one while
 * the first runs fails as busy. Each request records its latency and its outcome (one of
 * [LiveFitnessDataError]) under its method name, and each incoming message is counted with its
 * size.
 */
class AxleLiveFitnessDataController(
    private val sessionProvider: SessionProvider,
    private val metricsRecorder: MetricsRecorder,
    logger: Logger,
    private val elapsedTimeMillis: () -> Long = SystemClock::elapsedRealtime,
) : LiveFitnessDataController, LiveFitnessDataSubscriber.Listener {
    private val scopedLogger = ScopedLogger(logger, LOG_TAG, "")
    /**
     * Kotlin's Mutex is not reentrant, so no code inside a withLock block here takes it again.
     */
    private val mutex = Mutex()
    private val listeners = mutableSetOf<LiveFitnessDataListener>()

    /** The categories each device streams, by device address. */
    private val streamingCategories = mutableMapOf<String, Set<BiometricDataPoint.ValueCase>>()

    /** The devices with a start or stop request in progress, by address. */
    private val devicesBusy = mutableSetOf<String>()

    /** A failed request: its outcome as counted, and what went wrong. */
    internal class LiveFitnessDataException(val error: LiveFitnessDataError, message: String, cause: Throwable? = null) :
        Exception(message, cause)

    /**
     * Runs only if request returns normally, so a failed start leaves the recorded categories as
     * they were; for example, a device streaming {A} that starts {B} ends with {A, B}.
     */
    override suspend fun startLiveFitnessData(accessory: Accessory, categories: Set<BiometricDataPoint.ValueCase>) =
        request(LiveFitnessDataMetrics.MethodName.START_LIVE_FITNESS_DATA, accessory, categories) { repository, ids ->
            repository.startLiveFitnessData(ids)
        }.let {
            mutex.withLock {
                streamingCategories[accessory.address] = streamingCategories[accessory.address].orEmpty() + categories
            }
        }

    override suspend fun stopLiveFitnessData(accessory: Accessory, categories: Set<BiometricDataPoint.ValueCase>): Unit =
        request(LiveFitnessDataMetrics.MethodName.STOP_LIVE_FITNESS_DATA, accessory, categories) { repository, ids ->
            repository.stopLiveFitnessData(ids)
        }.let {
            mutex.withLock {
                // Removing the entry once nothing remains keeps the map free of empty sets; for
                // example, {A, B} minus {A} leaves {B}, minus {A, B} removes the device, and
                // stopping a category never started changes nothing.
                val remaining = streamingCategories[accessory.address].orEmpty() - categories
                if (remaining.isEmpty()) streamingCategories.remove(accessory.address)
                else streamingCategories[accessory.address] = remaining
            }
        }

    override suspend fun registerListener(listener: LiveFitnessDataListener) {
        mutex.withLock { listeners.add(listener) }
    }

    override suspend fun unregisterListener(listener: LiveFitnessDataListener) {
        mutex.withLock { listeners.remove(listener) }
    }

    override suspend fun onLiveFitnessMessage(accessory: Accessory, data: LiveFitnessData) {
        val methodName = LiveFitnessDataMetrics.MethodName.INCOMING_LIVE_FITNESS_DATA
        metricsRecorder.recordCounter(methodName, LiveFitnessDataMetrics.MetricName.INCOMING_MESSAGE_RECEIVED, 1.0)
        metricsRecorder.recordCounter(
            methodName,
            LiveFitnessDataMetrics.MetricName.LIVE_FITNESS_DATA_SIZE,
            data.data.size().toDouble()
        )
        // Copying the set under the lock lets listeners run without it, so a listener added or
        // removed meanwhile cannot disturb the iteration.
        mutex.withLock { listeners.toList() }.forEach { it.onLiveFitnessData(accessory, data) }
    }

    /** The device stopped streaming: every category it streamed has ended. */
    override suspend fun onStopLiveFitnessMessage(accessory: Accessory, stopMessage: StopLiveFitnessData) {
        metricsRecorder.recordCounter(
            LiveFitnessDataMetrics.MethodName.INCOMING_STOP_LIVE_FITNESS_DATA,
            LiveFitnessDataMetrics.MetricName.INCOMING_MESSAGE_RECEIVED,
            1.0
        )
        // Reading and removing the device's categories in one locked step hands listeners
        // everything it was streaming; a device with no recorded categories yields an empty set.
        val (categories, currentListeners) = mutex.withLock {
            streamingCategories.remove(accessory.address).orEmpty() to listeners.toList()
        }
        currentListeners.forEach { it.onStopLiveFitnessData(accessory, categories) }
    }

    private suspend fun request(
        methodName: String,
        accessory: Accessory,
        categories: Set<BiometricDataPoint.ValueCase>,
        send: (FitnessRepository, List<Int>) -> Completable
    ) {
        val startTime = elapsedTimeMillis()
        var outcome = LiveFitnessDataError.SUCCESS
        try {
            // Checked before the busy flag is taken, so an invalid call is counted as
            // ILLEGAL_ARGUMENT and never blocks a device.
            if (categories.isEmpty() || BiometricDataPoint.ValueCase.VALUE_NOT_SET in categories) {
                throw LiveFitnessDataException(
                    LiveFitnessDataError.ILLEGAL_ARGUMENT,
                    "Live fitness data needs at least one data category, got $categories"
                )
            }
            mutex.withLock {
                // add returns false when the address is already present; this throw happens
                // outside the inner try, so it does not clear the flag owned by the request in
                // progress.
                if (!devicesBusy.add(accessory.address)) {
                    throw LiveFitnessDataException(
                        LiveFitnessDataError.BUSY,
                        "A live fitness data request to the device is in progress"
                    )
                }
            }
            // The finally releases the device even on timeout, failure or cancellation; otherwise
            // every later request to it would fail as busy.
            try {
                val repository = sessionProvider.getSession(accessory).fitnessRepository
                // On expiry withTimeout throws TimeoutCancellationException, and that cancellation
                // disposes the Rx subscription through awaitCompletion.
                withTimeout(REQUEST_TIMEOUT_MILLIS) {
                    send(repository, categories.map { it.number }).awaitCompletion()
                }
            } finally {
                mutex.withLock { devicesBusy.remove(accessory.address) }
            }
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it must be matched
            // before the CANCELLED branch or timeouts would be counted as cancellations.
            outcome = when (e) {
                is LiveFitnessDataException -> e.error
                is TimeoutCancellationException, is TimeoutException -> LiveFitnessDataError.TIMEOUT
                is CancellationException -> LiveFitnessDataError.CANCELLED
                is IOException -> LiveFitnessDataError.IO
                is IllegalArgumentException -> LiveFitnessDataError.ILLEGAL_ARGUMENT
                else -> LiveFitnessDataError.OTHER
            }
            scopedLogger.error("$methodName failed: ${outcome.name}", e)
            // Rethrowing keeps the original exception for the caller; the outcome mapping only
            // feeds the log and metrics.
            throw e
        } finally {
            // Runs for every call, including invalid and busy ones, so each request gets exactly
            // one outcome counter and one latency sample from the injected clock.
            metricsRecorder.recordCounter(methodName, outcome.metricName, 1.0)
            metricsRecorder.recordTimer(
                methodName,
                LiveFitnessDataMetrics.MetricName.REQUEST_LATENCY,
                (elapsedTimeMillis() - startTime).toDouble()
            )
        }
    }
}

/** Suspends until the device answers the request; cancelling the caller drops the request. */
private suspend fun Completable.awaitCompletion() = suspendCancellableCoroutine<Unit> { continuation ->
    val subscription = subscribe({ continuation.resume(Unit) }, { continuation.resumeWithException(it) })
    continuation.invokeOnCancellation { subscription.dispose() }
}
