/*
 * Groups constant strings for phone call metrics: one service name, two metric names and one
 * method name per phone call operation, most matching the method names of PhoneCallHandler plus
 * the listener's onCallStateChanged.
 */
package com.amazon.wellness.connectivity.phoneCalls

object PhoneCallMetrics {
    internal const val SERVICE_NAME = "PhoneCalls"

    /**
     * Metric names that are recorded alongside the method names below.
     */
    internal object MetricName {
        const val ERROR_CODE_PREFIX = "errorCode"
        const val ENDED_CALL_EXCEPTION_LATENCY = "endedCallException.Latency"
    }

    internal object MethodName {
        const val REGISTER_REPOSITORY = "registerRepository"
        const val DEREGISTER_REPOSITORY = "deregisterRepository"
        const val ON_NEW_CALL = "onNewCall"
        const val ON_UPDATE_EXISTING_CALL = "onUpdateExistingCall"
        const val ON_CALL_STATE_CHANGED = "onCallStateChanged"
        const val ACCEPT_RINGING_CALL = "acceptRingingCall"
        const val REJECT_RINGING_CALL = "rejectRingingCall"
        const val END_ACTIVE_CALL = "endActiveCall"
    }
}
