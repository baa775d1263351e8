package com.amazon.wellness.connectivity.liveFitnessData

// Constants for Metrics  Live Fitness Data
internal object LiveFitnessDataMetrics {

    // Constants for reporting the method names
    object MethodName {
        // prefix for metrics, should be non-empty
        private const val PREFIX = "LiveFitnessData"

        const val START_LIVE_FITNESS_DATA = "$PREFIX.startLiveFitnessData"
        const val STOP_LIVE_FITNESS_DATA = "$PREFIX.stopLiveFitnessData"

        /**
         * Names for messages pushed by the accessory, kept apart from the start and stop requests
         * this side sends.
         */
        const val INCOMING_LIVE_FITNESS_DATA = "$PREFIX.incomingLiveFitnessData"
        const val INCOMING_STOP_LIVE_FITNESS_DATA = "$PREFIX.incomingStopLiveFitnessData"
    }

    // Constants for reporting the metric names
    object MetricName {
        // The amount of time it took to complete the request.
        const val REQUEST_LATENCY = "RequestLatencyInMilliseconds"

        // The size of the data received in bytes.
        const val LIVE_FITNESS_DATA_SIZE = "LiveFitnessDataSizeInBytes"

        /**
         * Shared stem for every failure metric, so all reasons read as "RequestError.<Reason>",
         * such as "RequestError.Timeout".
         */
        const val REQUEST_ERROR = "RequestError"

        // Success rate of the request.
        const val SUCCESS = "Success"

        // Failure reasons
        const val REQUEST_TIMEOUT_ERROR = "$REQUEST_ERROR.Timeout"
        /**
         * Each failure name below is tied to one LiveFitnessDataError value through its
         * metricName.
         */
        const val REQUEST_IO_ERROR = "$REQUEST_ERROR.IO"
        const val REQUEST_ILLEGAL_ARGUMENT = "$REQUEST_ERROR.IllegalArgument"
        const val REQUEST_BUSY_ERROR = "$REQUEST_ERROR.Busy"
        const val REQUEST_USER_CANCELLED = "$REQUEST_ERROR.UserCancelled"
        const val REQUEST_OTHER_ERROR = "$REQUEST_ERROR.Other"

        // Number of Live Fitness Data messages received by Connectivity Layer
        const val INCOMING_MESSAGE_RECEIVED = "IncomingMessageReceived"
    }
}
