package com.amazon.wellness.connectivity.downchannel

/**
 * Metric names in this object are published as-is; renaming a value breaks existing queries over
 * them.
 */
internal object DeviceDownChannelHandlerMetrics {
    const val SERVICE_NAME = "DeviceDownChannelHandler"
    const val UNKNOWN_REASON = "UnknownReason"

    enum class Method(private val methodName: String) {
        NOTIFY_DEVICE("NotifyDevice"),
        GET_FITNESS_DATA("GetFitnessData")
        ;
        /**
         * Method name and device type are joined with a dot, e.g. "NotifyDevice.Watch" for device
         * type "Watch".
         */
        fun operationName(deviceType: String): String = "$methodName.$deviceType"
    }

    internal object Metadata {
        const val TRACE_ID = "TraceId"
        const val ERROR_REASON = "ErrorReason"
    }

    object Counters {
        /*  Total number of notifications received from the device  */
        const val NOTIFICATION_COUNT = "NotificationCount"
        /*  Total number of notifications with valid continuation token  */
        const val VALID_CONTINUATION_TOKEN = "ValidContinuationToken"
        /*  The prefix for all counters that are outcomes of fetchWellnessData  */
        const val OUTCOME_PREFIX = "Outcome."
    }

    /**
     * Each outcome maps to one counter name, built once per constant from the shared prefix.
     */
    enum class OutcomeCode(counterSuffix: String) {
        /*  The fetch succeeded, the returned data may be empty  */
        SUCCESS("Success"),
        /*  There is no data in the proto store when data was expected  */
        NO_DATA_IN_STORE("StoreIsEmpty"),
        /*  There is no person and registered with the device  */
        NO_USER("PersonUnavailable"),
        /*  A generic error occured while fetching data from the proto store  */
        DATA_STORE_ERROR("DataStoreError"),
        /*  There was a problem serializing the payload from the fetch result  */
        PAYLOAD_SERIALIZATION_ERROR("PayloadSerializationError"),
        /*  There was a problem serializing the continuation token from the fetch result  */
        CONTINUATION_TOKEN_SERIALIZATION_ERROR("ContinuationTokenSerializationError"),
        /*  An uncategorized exception occured during the fetch that was not known to occur typically  */
        OTHER("UnexpectedError")
        /**
         * The semicolon ends the constant list so that members can follow.
         */
        ;

        /**
         * SUCCESS yields "Outcome.Success" and OTHER yields "Outcome.UnexpectedError".
         */
        val counter = Counters.OUTCOME_PREFIX+counterSuffix
    }

    object Timers {
        /*  The time it took to perform the notification successfully  */
        const val SUCCESS_LATENCY = "Success.Time"
    }
}
