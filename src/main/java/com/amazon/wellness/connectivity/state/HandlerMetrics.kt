/*
 * Groups the metric and analytics names for the attention-required notify flow under nested
 * objects. Their values match the strings that Outcome and the handler write as literals.
 */
package com.amazon.wellness.connectivity.state

private object HandlerMetrics {
    const val ANALYTICS_SUCCESS_EVENT = "DeviceAttentionRequired.NotifyDevice.Success"
    const val ANALYTICS_ERROR_EVENT = "DeviceAttentionRequired.NotifyDevice.Error"

    object Counters {
        /**
         * SuccessRate, not Success, is the counter name that Outcome.SUCCESS uses.
         */
        const val SUCCESS_RATE = "SuccessRate"
        const val ERROR = "Error"

        const val SUCCESS = "Success"
        const val UNKNOWN_ERROR = "Unknown"

        const val DID_NOT_SET = "DidNotSet"

        const val NO_ACCESSORY = "AccessoryCannotBeConstructed"
    }

    object Metadata {
        const val TRACE_ID = "TraceId"

        const val ERROR_REASON = "ErrorReason"
    }

    object Methods {
        const val NOTIFY_DEVICE = "NotifyDevice"
    }

    object Latency {
        const val ACCESSORY_NOTIFICATION_LATENCY = "ExclusionToNotifyLatency"
    }
}
