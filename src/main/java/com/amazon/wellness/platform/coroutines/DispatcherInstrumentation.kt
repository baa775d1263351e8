/*
 * Measures how coroutines are dispatched and run, and routes the resulting metrics through one
 * global actor. `launchInstrumented` and `monitor` produce counters and timers and send them as
 * messages. The outer actor buffers them until `provideInstrumentationContext` supplies a
 * `ServiceMetrics`, then forwards each one to an inner actor that builds and records the events.
 * Await and reset requests travel through the same two FIFO queues, so they complete only after
 * every earlier metric has been recorded.
 */
package com.amazon.wellness.platform.coroutines

import android.content.Context
import android.os.SystemClock
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.actor

/**
 * Attribute key that tells the monitor's first event apart from its periodic repeats.
 */
private const val METRIC_ATTRIBUTE_MONITOR_OCCURRENCE = "MonitorOccurrence"
private const val TAG = "DispatcherInstrumentatn"

/**
 * Launches a coroutine that records an `"Invoked"` counter and a `"DispatchDelay"` timer, and, if
 * [recordExecutionTime] is set, an `"ExecutionTime"` timer once [block] finishes. If the [block]
 * never returns, an `"ExecutionTime"` metric won't be emitted.
 *
 * Note that if no [provideInstrumentationContext] call has been made, metrics will be queued until
 * one is.
 */
public fun CoroutineScope.launchInstrumented(
    methodName: String,
    context: CoroutineContext = EmptyCoroutineContext,
    recordExecutionTime: Boolean = true,
    nanosecondTimeProvider: () -> Long = SystemClock::elapsedRealtimeNanos,
    attributes: Map<String, String> = emptyMap(),
    block: suspend CoroutineScope.() -> Unit,
): Job {
    // This is captured before launching, so DispatchDelay covers the time from this call until the
    // body starts on its dispatcher. For example, launchedAt 1_000_000 ns and a body starting at
    // 3_500_000 ns give 2.5 ms.
    val launchedAt = nanosecondTimeProvider()
    // The counter is sent from a separate coroutine. The returned Job does not cover it, and its
    // order relative to DispatchDelay is not fixed.
    launch(context) {
        enqueueCounter(methodName, "Invoked", 1.0, attributes)
    }
    // The returned Job runs the block, so cancelling it leaves the counter coroutine untouched.
    return launch(context) {
        enqueueTimer(methodName, "DispatchDelay", nanosecondTimeProvider() - launchedAt, attributes)
        try {
            block()
        } finally {
            if (recordExecutionTime) {
                enqueueTimer(
                    methodName,
                    "ExecutionTime",
                    nanosecondTimeProvider() - launchedAt,
                    attributes
                )
            }
        }
    }
}

/**
 * Starts a metrics monitor for the given method.
 */
public fun CoroutineScope.monitor(
    dispatcher: CoroutineDispatcher,
    methodName: String,
    intervalMs: Long = TimeUnit.SECONDS.toMillis(1),
    nanosecondTimeProvider: () -> Long = SystemClock::elapsedRealtimeNanos,
) = launchInstrumented(
    methodName = methodName,
    context = dispatcher,
    recordExecutionTime = false,
    nanosecondTimeProvider = nanosecondTimeProvider,
    attributes = mapOf(
        METRIC_ATTRIBUTE_MONITOR_OCCURRENCE to "FirstEvent"
    )
) {
    // Each pass launches a no-op child in this coroutine's own scope. Its DispatchDelay shows how
    // quickly the dispatcher picks up new work, and cancelling the monitor Job ends the loop.
    while (isActive) {
        delay(intervalMs)

        launchInstrumented(
            methodName = methodName,
            context = dispatcher,
            recordExecutionTime = false,
            nanosecondTimeProvider = nanosecondTimeProvider,
            attributes = mapOf(
                METRIC_ATTRIBUTE_MONITOR_OCCURRENCE to "RepeatEvent"
            )
        ) { /* do nothing */ }
    }
}

/* This implementation uses the actor model, where all state is owned by a (topologically)
 * single-threaded execution context; the actor handles incoming messages enqueued from various
 * threads/coroutines. */
private val METRICS_ACTOR = GlobalScope.actor<MetricsActorMessage> {
    // Recording runs in its own actor, so the state machine only enqueues work. Since both
    // channels are FIFO, a Complete sent after some Records is handled only after those Records.
    val recordingChannel = GlobalScope.actor<InnerMessage> {
        for (message in channel) when (message) {
            is InnerMessage.Record -> {
                // Synchronous, fire-and-forget metric recording.
                val (serviceMetrics, metric) = message
                val methodName = metric.methodName
                val metrics = serviceMetrics.metrics
                val event = metrics.createMetricEvent(
                    serviceMetrics.serviceName,
                    methodName,
                )
                // The finally block records the event even if adding a value or attribute throws.
                try {
                    when (metric.timerOrCounter) {
                        TimerOrCounter.TIMER -> event.addTimer(metric.metricName, metric.value)
                        TimerOrCounter.COUNTER -> event.addCounter(metric.metricName, metric.value)
                    }
                    for ((key, value) in metric.attributes) {
                        event.addString(key, value)
                    }
                } finally {
                    metrics.recordMetric(event, null)
                }
            }

            is InnerMessage.Complete -> message.continuation.complete(Unit)
        }
    }

    // The actor starts out buffering, because metrics may arrive before any recorder is provided.
    var state: MetricsActorState = MetricsActorState.WaitingForContext(mutableListOf())
    for (message in channel) when (message) {
        is MetricsActorMessage.RecordMetric -> when (val localState = state) {
            is MetricsActorState.Ready ->
                recordingChannel.send(InnerMessage.Record(localState.serviceMetrics, message.metric))
            is MetricsActorState.WaitingForContext -> {
                // The buffer has no cap. Once it holds more than 50 entries, every further metric
                // logs another error.
                localState.pendingMetrics += message.metric
                if (localState.pendingMetrics.size > 50) {
                    AxleLog.error(
                        TAG,
                        "Too many (${localState.pendingMetrics.size}) dispatcher metrics before " +
                            "context; are we missing a call to `provideInstrumentationContext()`?"
                    )
                }
            }
        }

        is MetricsActorMessage.ProvideMetricRecorder -> {
            (state as? MetricsActorState.WaitingForContext)?.pendingMetrics?.forEach { metric ->
                recordingChannel.send(InnerMessage.Record(message.metricRecorder, metric))
            }

            // Buffered metrics are replayed in arrival order before the switch to Ready. A later
            // provide call while Ready just replaces the recorder and replays nothing.
            state = MetricsActorState.Ready(message.metricRecorder)
        }

        is MetricsActorMessage.AwaitExecution -> recordingChannel
            .send(InnerMessage.Complete(message.continuation))

        is MetricsActorMessage.ResetState -> {
            // Completion waits for earlier records to drain. Any metrics still buffered while
            // waiting for a context are then dropped with the old list.
            recordingChannel.send(InnerMessage.Complete(message.whenDone))

            state = MetricsActorState.WaitingForContext(mutableListOf())
        }
    }
}

/**
 * Provide the [ServiceMetrics] instance used to fulfill the pending metrics, or generate a
 * [ServiceMetrics] designed for use with the gathering of instrumentation events.
 */
public suspend fun provideInstrumentationContext(
    context: Context,
    metricRecorder: ServiceMetrics = createServiceMetrics(
        context.applicationContext,
        "DispatcherHealth"
    ),
) {
    METRICS_ACTOR.send(MetricsActorMessage.ProvideMetricRecorder(metricRecorder))
}

/**
 * Suspends until all previously enqueued metrics have been recorded.
 */
public suspend fun awaitMetricsCompletion() {
    // The inner actor completes this once it reaches the Complete message, which is queued behind
    // every metric sent before this call.
    val deferred = CompletableDeferred<Unit>()
    METRICS_ACTOR.send(MetricsActorMessage.AwaitExecution(deferred))
    deferred.await()
}

/**
 * Resets this metrics routing state machine.
 */
public suspend fun resetMetricsState() {
    val deferred = CompletableDeferred<Unit>()
    METRICS_ACTOR.send(MetricsActorMessage.ResetState(deferred))
    deferred.await()
}

/**
 * Timer values arrive in nanoseconds and are stored in milliseconds as a Double. For example,
 * 2_500_000 ns divided by 1_000_000 gives 2.5.
 */
private suspend fun enqueueTimer(
    methodName: String,
    metricName: String,
    valueNs: Long,
    attributes: Map<String, String>,
) = METRICS_ACTOR.send(
    MetricsActorMessage.RecordMetric(
        Metric(
            methodName = methodName,
            metricName = metricName,
            timerOrCounter = TimerOrCounter.TIMER,
            value = valueNs.toDouble() / TimeUnit.MILLISECONDS.toNanos(1),
            attributes = attributes,
        )
    )
)

/**
 * Counter values are passed through unchanged. `launchInstrumented` always sends 1.0.
 */
private suspend fun enqueueCounter(
    methodName: String,
    metricName: String,
    value: Double,
    attributes: Map<String, String>
) = METRICS_ACTOR.send(
    MetricsActorMessage.RecordMetric(
        Metric(
            methodName = methodName,
            metricName = metricName,
            timerOrCounter = TimerOrCounter.COUNTER,
            value = value,
            attributes = attributes,
        )
    )
)
