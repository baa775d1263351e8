package com.amazon.wellness.connectivity.downchannel

/** Metric names and metadata specifically for DeviceDownChannelHandlerManager */
internal object DeviceDownChannelHandlerManagerMetrics {

    /**
     * Counter names in this object are published as metric names, so renaming one breaks existing
     * dashboards and alarms.
     */
    object Counters {
        /** Total success rate when processing notifications */
        const val SUCCESS_RATE = "SuccessRate"
        /** Total success rate when creating handlers */
        const val GET_SESSION_SUCCESS_RATE = "GetSession.SuccessRate"
        /** Total success rate when `getDeviceInformation()` is queried via the WellnessPlatformClient */
        const val DEVICE_INFORMATION_SUCCESS_RATE = "GetDeviceInformation.SuccessRate"
        /**
         * Rate of a given DeviceType supporting DownChannel communication during registration
         */
        const val DEVICE_TYPE_DOWN_CHANNEL_SUPPORTED_RATE = "DeviceTypeDownChannelSupported.SuccessRate"
        /*  The prefix to all failures from `WellnessPlatformClient.getDeviceInformation()`  */
        const val DEVICE_INFORMATION_ERROR_PREFIX = "GetDeviceInformation.Error."
        /*  An unknown error occured (the exception does not have an error message that corresponds to an existing error code)  */
        const val UNKNOWN_ERROR = "Unknown"
        /*  Counter for removed handlers */
        const val HANDLER_REMOVED_COUNT = "HandlerRemoved.Count"
    }

    /** Operation names */
    /*  The metric name for the operation that created a handler and stored it */
    const val REGISTER_OPERATION_NAME = "CreateAndRegister"
    /*  The metric name for the operation that deregisters a handler and cancels it */
    const val DEREGISTER_OPERATION_NAME = "Deregister"
    /*  The service name from which these metrics were derived */
    const val SERVICE_NAME = "DeviceDownChannelHandlerManager"
}
