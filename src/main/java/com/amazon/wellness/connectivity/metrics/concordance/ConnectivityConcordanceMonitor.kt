/*
 * Collects connectivity events and turns them into metrics through a two-stage actor pipeline.
 * postConcordanceEvent and onConcordanceEvent queue records on an outer actor, which holds them
 * until onApplicationAvailable provides ServiceMetrics and then forwards each record with those
 * metrics to an inner actor. The inner actor owns the MutableConnectionState, drops repeated
 * events, runs every tracked item against the state from before the event, attaches the last state
 * of each operation, records the metric and then stores the new event. awaitMetricsCompletion
 * sends a marker through both queues to wait for earlier work.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.client.metrics.thirdparty.MetricEvent
import java.util.concurrent.TimeUnit
import android.app.Application
import android.os.SystemClock
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * Reads an operation/event pair by role instead of first and second.
 */
val Pair<ConcordanceOperation, ConcordanceEvent>.operation: ConcordanceOperation
    get() = first

val Pair<ConcordanceOperation, ConcordanceEvent>.event: ConcordanceEvent
    get() = second

/**
 * Records a duration given in nanoseconds as a timer in milliseconds.
 */
fun MetricEvent.addNanosecondTimer(
    metricName: String,
    valueNs: Long
) {
    // TimeUnit.MILLISECONDS.toNanos(1) is 1,000,000, so for example 2,500,000 ns becomes 2.5 ms.
    val value = valueNs.toDouble() / TimeUnit.MILLISECONDS.toNanos(1).toDouble()

    addTimer(metricName, value)
}

/**
 * Every item in configs sees every event in order; each item itself decides, from its pairs,
 * whether the event concerns it.
 */
class ConnectivityConcordanceMonitor(
    internal val configs: List<ConcordanceTrackedItem> = listOf(
        ConcordanceTrackedRate(
            MetricNameBase.CONNECTION_AVAILABLE + "." + MetricSuffix.APP_OPEN,
            rateOf = ConcordanceOperation.APP_UI to ConcordanceEvent.ACTIVE,
            happeningWhile = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.ACTIVE
        ),
        ConcordanceTrackedRate(
            MetricNameBase.CONNECTION_AVAILABLE + "." + MetricSuffix.APP_CLOSED,
            rateOf = ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE,
            happeningWhile = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.ACTIVE
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.CONNECTION_DOWNTIME,
            start = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.INACTIVE,
            end = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.ACTIVE
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.CONNECTION_LIFETIME,
            start = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.INACTIVE
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.CONNECTION_DOWNTIME + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.APP_UI to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.ACTIVE,
            invalidatingEvents = listOf(
                ConcordanceOperation.ACCESSORY_SESSION to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE
            )
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.SYNC_DELAY,
            start = ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.INACTIVE
            )
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.SYNC_DELAY + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.APP_UI to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.INACTIVE
            )
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.ON_DEMAND_CONNECTION_DELAY + "." + MetricSuffix.TOTAL_FROM_COLD_START,
            start = ConcordanceOperation.APP_UI to ConcordanceEvent.INITIALIZING,
            end = ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.ERROR
            )
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.ON_DEMAND_CONNECTION_DELAY + "." + MetricSuffix.TOTAL_FROM_PULL_TO_REFRESH,
            start = ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.INITIALIZING,
            end = ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.ERROR,
                ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.ACTIVE,
                ConcordanceOperation.UI_DATA_SYNC to ConcordanceEvent.INACTIVE
            )
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.ON_DEMAND_CONNECTION_DELAY + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.APP_UI to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.ON_DEMAND_CONNECTION to ConcordanceEvent.ERROR
            )
        ),
        ConcordanceTrackedSuccessRate(
            MetricNameBase.DEVICE_DISCOVERY + "." + MetricSuffix.SUCCESS,
            metricDestinations = setOf(
                MetricDestination.pmet,
                MetricDestination.pinpoint
            ),
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.INITIALIZING,
            success = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ACTIVE,
            failure = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.DEVICE_DISCOVERY + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.INITIALIZING,
            end = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ACTIVE,
            invalidatingEvents = listOf(
                ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR,
                ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE
            )
        ),
        ConcordanceTrackedSuccessRate(
            MetricNameBase.DEVICE_PAIRING + "." + MetricSuffix.SUCCESS,
            metricDestinations = setOf(
                MetricDestination.pmet,
                MetricDestination.pinpoint
            ),
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ACTIVE,
            success = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.USER_CONFIGURING,
            failure = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.DEVICE_PAIRING + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.USER_CONFIGURING,
            invalidatingEvents = listOf(
                ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR
            )
        ),
        ConcordanceTrackedSuccessRate(
            MetricNameBase.DEVICE_CONFIGURING + "." + MetricSuffix.SUCCESS,
            metricDestinations = setOf(
                MetricDestination.pmet,
                MetricDestination.pinpoint
            ),
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.USER_CONFIGURING,
            success = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.COMPLETE,
            failure = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.DEVICE_CONFIGURING + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.USER_CONFIGURING,
            end = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR,
                ConcordanceOperation.APP_UI to ConcordanceEvent.INACTIVE,
                ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ACTIVE
            )
        ),
        ConcordanceTrackedSuccessRate(
            MetricNameBase.DEVICE_SETUP + "." + MetricSuffix.SUCCESS,
            metricDestinations = setOf(
                MetricDestination.pmet,
                MetricDestination.pinpoint
            ),
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.INITIALIZING,
            success = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.COMPLETE,
            failure = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.DEVICE_SETUP + "." + MetricSuffix.USER_PERCEIVED,
            start = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.INITIALIZING,
            end = ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.DEVICE_SETUP to ConcordanceEvent.ERROR,
                ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ACTIVE
            )
        ),
        ConcordanceTrackedSuccessRate(
            MetricNameBase.DEVICE_UPDATE + "." + MetricSuffix.SUCCESS,
            metricDestinations = setOf(
                MetricDestination.pmet,
                MetricDestination.pinpoint
            ),
            start = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ACTIVE,
            success = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.COMPLETE,
            failure = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ERROR
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.DEVICE_UPDATE + "." + MetricSuffix.SUCCESS + "." + MetricSuffix.LATENCY,
            start = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.COMPLETE,
            invalidatingEvents = listOf(
                ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ERROR
            )
        ),
        ConcordanceTrackedTimer(
            MetricNameBase.DEVICE_UPDATE + "." + MetricSuffix.FAILURE + "." + MetricSuffix.LATENCY,
            start = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ACTIVE,
            end = ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.ERROR,
            invalidatingEvents = listOf(
                ConcordanceOperation.DEVICE_UPDATE to ConcordanceEvent.COMPLETE
            )
        )
    ),
    baseLogger: Logger,
    analytics: Analytics
) {

    // Scoped logger used by the inner actor for received and ignored events.
    internal val logger: PlainLogger = ScopedLogger(baseLogger, "CtvtyConcordanceMonitor", "")

    // Base names are joined to MetricSuffix values with dots, for example
    // "DeviceUpdate.Success.Latency".
    object MetricNameBase {

        val CONNECTION_AVAILABLE = "ConnectionAvailable"
        val CONNECTION_DOWNTIME = "ConnectionDowntime"
        val CONNECTION_LIFETIME = "ConnectionLifetime"

        val SYNC_DELAY = "SyncDelay"
        val ON_DEMAND_CONNECTION_DELAY = "OnDemandConnectionDelay"

        val DEVICE_SETUP = "DeviceSetup"
        val DEVICE_DISCOVERY = "DeviceDiscovery"
        val DEVICE_PAIRING = "DevicePairing"
        val DEVICE_CONFIGURING = "DeviceConfiguring"
        val DEVICE_UPDATE = "DeviceUpdate"
    }

    // Suffixes appended to a base name, and sometimes chained, such as Success then Latency.
    object MetricSuffix {
        val USER_PERCEIVED = "UserPerceived"
        val APP_OPEN = "AppOpen"
        val APP_CLOSED = "AppClosed"
        val TOTAL_FROM_COLD_START = "TotalFromColdStart"
        val TOTAL_FROM_PULL_TO_REFRESH = "TotalFromPullToRefresh"
        val SUCCESS = "Success"
        val FAILURE = "Failure"
        val LATENCY = "Latency"
    }

    // Messages are handled one at a time by the emission actors below

    private sealed class EventEmissionMessage {
        /**
         * Supplies the ServiceMetrics that lets buffered and later records be emitted.
         */
        class MetricsAvailable(val metrics: ServiceMetrics): EventEmissionMessage()
        /**
         * A single event with the timestamp it was captured at, not when it is processed.
         */
        class Record(
            val operation: ConcordanceOperation,
            val event: ConcordanceEvent,
            val timestampNs: Long
        ): EventEmissionMessage()
        /**
         * Completed only once it reaches the inner actor, after everything queued ahead of it.
         */
        class AwaitCompletion(val completion: CompletableDeferred<Unit>): EventEmissionMessage()
    }

    private sealed class InnerMetricsStateMessage {
        /**
         * Data class, so the inner actor can destructure it into the record and its metrics.
         */
        data class Record(val message: EventEmissionMessage.Record, val metrics: ServiceMetrics): InnerMetricsStateMessage()

        // No-op request added to the queue and processed only after all other pending requests have run (clients await on the `completion`)
        class AwaitCompletion(val completion: CompletableDeferred<Unit>): InnerMetricsStateMessage()
    }

    // Unlimited capacity means send never suspends for space, so posting callers are not held up.
    private val metricsEmissionActor: SendChannel<EventEmissionMessage> = GlobalScope.actor<EventEmissionMessage>(
        context = Dispatchers.Default,
        capacity = Channel.UNLIMITED
    ) {
        // Records that arrive before any ServiceMetrics, kept in arrival order.
        val pendingEvents = mutableListOf<EventEmissionMessage.Record>()
        var latestMetrics: ServiceMetrics? = null
        // Inner actor runs on its own coroutine; all state below is touched only from this loop,
        // one message at a time.
        val innerActor = GlobalScope.actor<InnerMetricsStateMessage>(
            context = Dispatchers.Default,
            capacity = Channel.UNLIMITED
        ) {
            // Holds the last timestamp of each event per operation, and is confined to this actor.
            val connectionState = MutableConnectionState()
            for (msg in channel) {
                val (pastMessage, metricsContainer) = when (msg) {
                    is InnerMetricsStateMessage.AwaitCompletion -> {
                        msg.completion.complete(Unit)
                        // A completion marker has no state effect, so the loop moves to the next
                        // message.
                        continue
                    }
                    is InnerMetricsStateMessage.Record -> msg
                }

                val operation = pastMessage.operation
                val event = pastMessage.event
                val timestampNs = pastMessage.timestampNs

                val latest = connectionState.latestEventFor(operation)
                // Example: ACTIVE at 100 then ACTIVE again at 200 for the same operation; the
                // second is skipped without a metric, and the stored time stays 100, so timers
                // keep measuring from the first.
                if (latest?.value == event) {
                    logger.info("Ignoring repeat event ${operation.rawValue}.${event.rawValue}.")
                    continue
                }

                logger.info("Received concordance event ${operation.rawValue}.${event.rawValue}.")
                val methodName = operation.makeMethodName(event)
                val metrics = metricsContainer.metrics
                // One metric event per accepted event, named from its operation and event.
                val metric = metrics.createMetricEvent(metricsContainer.serviceName, methodName)

                try {
                    // Trackers run before the state update, so they see only earlier events and
                    // never the current one.
                    for (config in configs) {
                        if (config.metricDestinations.contains(MetricDestination.pmet)) {
                            // A tracker with both destinations reports to MetricEvent and to
                            // Analytics.
                            config.record(metric, operation, event, timestampNs, connectionState)
                        }
                        if (config.metricDestinations.contains(MetricDestination.pinpoint)) {
                            config.record(analytics, operation, event, timestampNs, connectionState)
                        }
                    }

                    // Adds one string per operation with its latest event, or "Unknown" if none;
                    // the current event is not yet included.
                    ConcordanceOperation.values().asSequence()
                        .map { it to connectionState.latestEventFor(it)?.value }
                        .forEach { (operation, event) ->
                            val eventStr = event?.rawValue ?: "Unknown"
                            metric.addString("Halo.Last${operation.rawValue}State", eventStr)
                        }
                } finally {
                    // The metric is recorded even if a tracker throws; in that case the exception
                    // leaves the loop before the state update.
                    metrics.recordMetric(metric, null)
                }
                // Stored last, so the next event's trackers see this one.
                connectionState.update(operation, event, timestampNs)
            }
        }

        // Outer loop: decides whether a record can go straight to the inner actor or must wait for
        // metrics.
        for (msg in channel) {
            when (msg) {
                is EventEmissionMessage.MetricsAvailable -> {
                    // A later MetricsAvailable replaces the metrics used for following records.
                    latestMetrics = msg.metrics
                    // Buffered records are flushed in order before any later message, so their
                    // order is kept.
                    for (pendingEvent in pendingEvents) {
                        innerActor.send(InnerMetricsStateMessage.Record(pendingEvent, msg.metrics))
                    }
                    pendingEvents.clear()
                }
                is EventEmissionMessage.Record -> {
                    val latest = latestMetrics
                    // Without metrics yet, the record is buffered instead of dropped.
                    if (latest == null) {
                        pendingEvents.add(msg)
                        continue
                    }
                    innerActor.send(InnerMetricsStateMessage.Record(msg, latest))
                }
                is EventEmissionMessage.AwaitCompletion -> {
                    // Records still buffered for lack of metrics are not ahead of this marker, so
                    // the wait can finish before they are processed.
                    innerActor.send(InnerMetricsStateMessage.AwaitCompletion(msg.completion))
                }
            }
        }
    }

    // The default ServiceMetrics is built at call time; the send runs in a separate coroutine, so
    // records posted meanwhile are buffered until it arrives.
    fun onApplicationAvailable(
        application: Application,
        metrics: ServiceMetrics = createServiceMetrics(
            application,
            "ConnectivityConcordanceMonitor",
            ConnectivityShared.metricOptions
        ),
        scope: CoroutineScope = GlobalScope
    ) {
        scope.launch {
            metricsEmissionActor.send(EventEmissionMessage.MetricsAvailable(metrics))
        }
    }

    // The default timestamp is taken when the call is made, on the monotonic elapsed-realtime
    // clock, so queueing delay does not affect timers.
    suspend fun onConcordanceEvent(
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        eventTimestampNs: Long = SystemClock.elapsedRealtimeNanos()
    ) {
        metricsEmissionActor.send(EventEmissionMessage.Record(operation, event, eventTimestampNs))
    }

    fun postConcordanceEvent(
        operation: ConcordanceOperation,
        event: ConcordanceEvent,
        eventTimestampNs: Long = SystemClock.elapsedRealtimeNanos(),
        scope: CoroutineScope = GlobalScope
    ) {
        // Each post is its own coroutine, started undispatched. The send to the unlimited channel
        // runs on the caller's thread before launch returns, so back to back posts keep their order.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            onConcordanceEvent(operation, event, eventTimestampNs)
        }
    }

    // Suspends until every message sent before it has been processed by the emission actors
    internal suspend fun awaitMetricsCompletion() {
        // Completed by the inner actor once it dequeues the marker.
        val completion = CompletableDeferred<Unit>()
        metricsEmissionActor.send(EventEmissionMessage.AwaitCompletion(completion))
        completion.await()
    }
}
