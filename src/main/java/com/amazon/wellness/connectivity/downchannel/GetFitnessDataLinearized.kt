package com.amazon.wellness.connectivity.downchannel

import android.os.SystemClock

import com.amazon.wellness.connectivity.fitnessData.equalTo
import com.amazon.wellness.connectivity.queue.ProcessorState
import com.amazon.wellness.platform.sync.StageState

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CompletableDeferred

class GetFitnessDataLinearized (
    private val deferred: CompletableDeferred<FitnessDownChannelData>,
    private val handler: DeviceDownChannelHandler,
    private val continuationToken: ByteArray?
) : suspend (DownChannelHandlerState) -> DownChannelHandlerState {

    override suspend fun invoke(handlerState: DownChannelHandlerState): DownChannelHandlerState {
        return try {
            val collector = handler.metrics
            val operationName = DeviceDownChannelHandlerMetrics.Method.GET_FITNESS_DATA.operationName(handler.deviceType)
            val metrics = collector.metrics
            val metricEvent = metrics.createMetricEvent(
                collector.serviceName,
                operationName
            )
            // The event is always recorded; "Time" and "SuccessRate" are tracked around the whole request.
            val (finalState, fitnessData) = try {
                val startNanos = SystemClock.elapsedRealtimeNanos()
                try {
                    var errorCounter: String? = null
                    try {
                        handler.logger.debug("Received getFitnessData request from accessory: ${continuationToken?.toHexString() ?: "EMPTY"}")

                        val startTime = handler.elapsedRealtimeMillis()
                        // The token is normalised before both the fetch and the later equality
                        // check, so an empty token and no token are handled alike.
                        val requestToken = handler.emptyToNull(continuationToken)

                        val fitnessDataOutcome = handler.getLatestFitnessData(
                            metricEvent,
                            handlerState,
                            requestToken
                        )

                        // Every outcome code gets a counter on each call, 1.0 for the one that
                        // happened and 0.0 for the rest, so per-code rates share one denominator.
                        for (code in DeviceDownChannelHandlerMetrics.OutcomeCode.values()) {
                            metricEvent.addCounter(code.counter, if (code == fitnessDataOutcome.code) 1.0 else 0.0)
                        }

                        var syncHistory = handlerState.notificationHistory
                        val payload = when (fitnessDataOutcome) {
                            is Outcome.Success -> {
                                metricEvent.addString("TraceId", fitnessDataOutcome.traceId)
                                handler.logger.debug("Successfully returning data to the device: ${fitnessDataOutcome}" )
                                fitnessDataOutcome.result
                            }
                            is Outcome.NoDataInStore -> {
                                handler.logger.debug("Returning an empty payload with a reflected token to the device because the data-store had no data: $fitnessDataOutcome")
                                // The NO_DATA report runs before the token comparison below, so
                                // that comparison reports from this updated history.
                                syncHistory = reportDownChannelEvents(
                                    syncHistory = syncHistory,
                                    syncState = StageState.NO_DATA,
                                    downChannelMetricsOrchestrator = handler.downChannelMetricsOrchestrator,
                                    logger = handler.logger,
                                    subscriberTag = handler.subscriberTag
                                )
                                fitnessDataOutcome.result
                            }
                            is Outcome.Error -> {
                                handler.addErrorReason(metricEvent, fitnessDataOutcome.cause)
                                handler.logger.error("Returning an error to the device; error: ${fitnessDataOutcome.cause}")
                                // Rethrowing lets the inner catch tag the error class and the
                                // outer catch fail the deferred.
                                throw fitnessDataOutcome.cause
                            }
                        }

                        // Equal request and response tokens mean the device has caught up, so
                        // pending events are reported and the processor pauses. This check comes
                        // before the Started branch, so a Success that reflects the token still
                        // pauses rather than starting a batch.
                        val newState = if (requestToken.equalTo(payload.continuationToken)) {
                            val reportedHistory = reportDownChannelEvents(
                                syncHistory = syncHistory,
                                downChannelMetricsOrchestrator = handler.downChannelMetricsOrchestrator,
                                logger = handler.logger,
                                subscriberTag = handler.subscriberTag
                            )
                            handlerState.copy(
                                processorState = ProcessorState.Paused(),
                                notificationHistory = reportedHistory,
                                startTime = handler.elapsedRealtimeMillis()
                            )
                        } else if (fitnessDataOutcome is Outcome.Success && handlerState.processorState !is ProcessorState.Started) {
                            handlerState.copy(
                                processorState = ProcessorState.Started(
                                    downChannelBatchId = UUID.randomUUID().toString(),
                                    subscriberContext = DownChannelDataSubscriberContext.NewBatchAvailable(
                                        traceId = fitnessDataOutcome.traceId,
                                        personId = fitnessDataOutcome.personId,
                                        timestamp = null,
                                        syncDetails = fitnessDataOutcome.syncDetails
                                    )
                                ),
                                startTime = handler.elapsedRealtimeMillis()
                            )
                        } else {
                            handlerState.copy(
                                startTime = handler.elapsedRealtimeMillis()
                            )
                        }

                        // Success.Time is only reached when no exception was thrown. The total
                        // "Time" timer below is recorded in every case.
                        metricEvent.addTimer("Success.Time", (handler.elapsedRealtimeMillis() - startTime).toDouble())
                        handler.logger.debug("Setting state to ${newState}")
                        Pair(newState, payload)
                    } catch (t: Throwable) {
                        // Only Throwables raised inside this block set the counter, so the finally
                        // below records SuccessRate 0.0 plus the per-class error counters exactly
                        // once per failure.
                        errorCounter = "Error." + t.javaClass.simpleName
                        throw t
                    } finally {
                        if (errorCounter == null) {
                            metricEvent.addCounter("SuccessRate", 1.0)
                        } else {
                            metricEvent.addCounter("SuccessRate", 0.0)
                            metricEvent.addCounter(errorCounter, 1.0)
                            metricEvent.addCounter("SuccessRate." + errorCounter, 1.0)
                        }
                    }
                } finally {
                    // Elapsed time in milliseconds
                    metricEvent.addTimer(
                        "Time",
                        (SystemClock.elapsedRealtimeNanos() - startNanos).toDouble() / TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS)
                    )
                }
            } finally {
                // The event is recorded even when the request failed, before the deferred is
                // completed.
                metrics.recordMetric(metricEvent, null)
            }

            // The deferred completes only after the metric is recorded, so the caller resumes
            // after the metric event has been recorded.
            deferred.complete(fitnessData)
            finalState
        } catch (ex: Exception) {
            // Any Exception, including one from recordMetric or the rethrown Outcome.Error cause,
            // fails the caller's deferred, marks every tracked event as failed and clears the
            // history. A non-Exception Throwable skips this and leaves the deferred incomplete.
            deferred.completeExceptionally(ex)
            val syncHistory = handlerState.notificationHistory
            handler.reportAllDownChannelEventsAsFailed(syncHistory)
            // A fresh history is installed after failure so the same events are not reported
            // again.
            handlerState.copy(processorState = ProcessorState.Paused(), notificationHistory = DownChannelNotificationHistory())
        }
    }
}
