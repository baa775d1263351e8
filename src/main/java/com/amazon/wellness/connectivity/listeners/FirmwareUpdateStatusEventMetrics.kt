package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.protocol.Common

object FirmwareUpdateStatusEventMetrics {

    const val NON_ACCESSORY_ERROR = "NON_ACCESSORY_ERROR"

    /**
     * One metric name per accessory protocol error code, in enum order, followed by
     * NON_ACCESSORY_ERROR for failures that carry no such code.
     */
    internal val metricNames: List<String> =
        Common.ErrorCode.values().map { it.name } + NON_ACCESSORY_ERROR

    /**
     * Prefix for the firmware update status event metrics.
     */
    const val FIRMWARE_UPDATE_METRIC_PREFIX = "FirmwareUpdate"

    /**
     * Type of the firmware update status event.
     */
    const val FIRMWARE_UPDATE_STATUS_EVENT_TYPE =
        "FirmwareUpdateStatusEvent"
}
