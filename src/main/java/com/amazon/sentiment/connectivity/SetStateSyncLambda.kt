/*
 * Sends one device state to the accessory and suspends the caller until the accessory either
 * confirms it with a matching SyncState or answers with an error other than BUSY. The result,
 * SUCCESS or that error code, comes back through the continuation. invoke builds a handler,
 * registers cancellation cleanup, subscribes the handler to the manager's state changes, starts
 * the response timers, and only then calls setState. The handler unsubscribes itself whenever it
 * resumes the continuation. A BUSY reply leaves it subscribed and starts the SYNC timers instead.
 */
package com.amazon.sentiment.connectivity

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CancellableContinuation

/**
 * Same tag as the manager's other files, so these log lines are grouped under the manager.
 */
private const val logTag = "VbmConnectivityManager"

/**
 * Sends [state] to the accessory and resumes the continuation once the matching SyncState
 * or an error response has been received.
 */
internal class SetStateSyncLambda(
    private val state: VbmDeviceState,
    private val metricMethod: MetricMethod
) : (CancellableContinuation<VbmDeviceErrorCode>) -> Unit {

    override fun invoke(
        continuation: CancellableContinuation<VbmDeviceErrorCode>
    ) {
        // Kept in a local so the cancellation callback can unsubscribe this exact instance.
        val handler = object :
            StateChangeHandler {
            override fun onStateChanged(newState: VbmDeviceState) {
                // Non-matching notifications return early and leave the handler subscribed, so it
                // keeps waiting for the matching SyncState.
                if (!VbmConnectivityManager.statesMatch(state, newState)) {
                    return
                }
                Logger.d(
                    logTag,
                    "Received SyncState($state) from accessory;"
                )

                continuation.resume(
                    VbmDeviceErrorCode.SUCCESS
                )
                // The SYNC timers are started only in the BUSY branch below. Stopping and clearing
                // them here closes the interval from a BUSY reply to the matching SyncState.
                Metrics.stopTimer(
                    metricMethod,
                    MetricTimerName.SET_STATE_SYNC,
                    VbmConnectivityManager.getSetStateMetricName(state)
                )
                Metrics.clearTimer(
                    metricMethod,
                    MetricTimerName.SET_STATE_SYNC,
                    VbmConnectivityManager.getSetStateBusyMetricName(state)
                )
                // Unsubscribing after the resume keeps later notifications of the same state from
                // reaching a continuation that has already completed.
                VbmConnectivityManager.unsubscribeStateChanges(this)
            }

            override fun onError(
                message: String?,
                errorCode: VbmDeviceErrorCode
            ) {
                // BUSY neither resumes nor unsubscribes, so the caller keeps waiting for the
                // SyncState that may follow.
                if (errorCode == VbmDeviceErrorCode.BUSY) {
                    Logger.i(
                        logTag,
                        "Received BUSY response after sending "
                                + "$state to accessory, "
                                + "but ignoring"
                    )
                    Metrics.startTimer(
                        metricMethod,
                        MetricTimerName.SET_STATE_SYNC,
                        VbmConnectivityManager.getSetStateMetricName(state)
                    )
                    Metrics.startTimer(
                        metricMethod,
                        MetricTimerName.SET_STATE_SYNC,
                        VbmConnectivityManager.getSetStateBusyMetricName(state)
                    )
                } else {
                    Logger.e(
                        logTag,
                        "Received error response "
                                + "$errorCode after sending "
                                + "$state  to accessory: "
                                + message
                    )
                    // Any other error ends the wait with that code, and the handler then
                    // unsubscribes.
                    continuation.resume(errorCode)
                    VbmConnectivityManager.unsubscribeStateChanges(this)
                    // The error name is the set-state metric name plus the enum name, for example
                    // the metric name followed by "_INVALID".
                    Metrics.recordError(
                        metricMethod,
                        MetricErrorName.SET_STATE,
                        VbmConnectivityManager.getSetStateMetricName(state) + "_" + errorCode.name
                    )
                    // Every AudioCapturePossible reports code 1361 whatever its valueOf, so this
                    // reads the manager's current value for that state. If none is found, the
                    // postfix becomes the string "null".
                    if (state is VbmDeviceState.AudioCaptureOngoing) {
                        val possibleState = VbmConnectivityManager.getState(
                            VbmDeviceState.AudioCapturePossible(0).code
                        ) as VbmDeviceState.AudioCapturePossible?
                        Metrics.recordCounterWithPostfix(
                            metricMethod,
                            MetricCounterName
                                .ENROLLMENT_ACCESSORY_RECORDING_INTERRUPTED_MUTE_CODE,
                            possibleState?.valueOf.toString(),
                            1.0
                        )
                    }
                }
                // This runs after both branches, so any error response, BUSY included, ends the
                // response timers started in invoke. The busy-named timer is cleared rather than
                // stopped.
                Metrics.stopTimer(
                    metricMethod,
                    MetricTimerName.SET_STATE_RESPONSE,
                    VbmConnectivityManager.getSetStateMetricName(state)
                )
                Metrics.clearTimer(
                    metricMethod,
                    MetricTimerName.SET_STATE_RESPONSE,
                    VbmConnectivityManager.getSetStateBusyMetricName(state)
                )
            }
        }
        // Registered before subscribing, so cancelling the caller removes the handler instead of
        // leaving it subscribed.
        continuation.invokeOnCancellation {
            VbmConnectivityManager.unsubscribeStateChanges(handler)
        }
        // Subscribing before setState means a reply that arrives right after sending still reaches
        // the handler.
        VbmConnectivityManager.subscribeToStateChanges(handler)
        Logger.d(logTag, "Sending SetState($state)")
        Metrics.startTimer(
            metricMethod,
            MetricTimerName.SET_STATE_RESPONSE,
            VbmConnectivityManager.getSetStateMetricName(state)
        )
        Metrics.startTimer(
            metricMethod,
            MetricTimerName.SET_STATE_RESPONSE,
            VbmConnectivityManager.getSetStateBusyMetricName(state)
        )
        VbmConnectivityManager.setState(state)
    }
}
