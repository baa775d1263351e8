/*
 * Gathers metric names, method labels and 0.0/1.0 values as compile-time constants grouped in
 * nested objects. Several names equal the string literals GetFitnessDataHandler passes to its
 * metrics recorder, such as AccessoryNeedsSetup and BusyRecoveryDelay.
 */
package com.amazon.wellness.connectivity.fitnessData

/**
 * Singleton object used to centralize metric names and values.
 */
object GetFitnessDataHandlerMetrics {
    /**
     * Valid metric values.
     */
    object MetricValue {
        /**
         * NO_ERROR 0.0 and ERROR 1.0 are the two counter values the handler emits for an outcome
         * that did not or did occur.
         */
        const val NO_ERROR = 0.0
        const val ERROR = 1.0
    }

    /**
     * Valid metric names.
     */
    object MetricName {
        const val ACCESSORY_NEEDS_SETUP = "AccessoryNeedsSetup"
        const val NO_DEVICE_INFORMATION = "RequestError.NoDeviceInformation"
        const val NO_DEVICE_CONFIGURATION = "RequestError.NoDeviceConfiguration"
        const val NO_FIRMWARE_INFORMATION = "RequestError.NoFirmwareInformation"
        const val REQUEST_BUSY_ERROR = "RequestError.Busy"
        const val REQUEST_ERROR = "RequestError"
        const val REQUEST_INVALID_ERROR = "RequestError.Invalid"
        const val REQUEST_IO_ERROR = "RequestError.IO"
        const val REQUEST_OTHER_ERROR = "RequestError.Other"
        const val QUEUE_STORAGE_ERROR = "RequestError.QueueStorageError"
        const val REQUEST_SIZE_ERROR = "RequestError.Size"
        const val REQUEST_TIMEOUT_ERROR = "RequestError.Timeout"
        const val REQUEST_UNSUPPORTED_ERROR = "RequestError.Unsupported"
        const val FITNESS_DATA_SIZE = "FitnessDataSizeInBytes"
        const val TOKEN_REQUEST_LATENCY = "TokenRequestLatencyInMilliseconds"
        const val TOKEN_REQUEST_THROUGHPUT = "TokenRequestThroughputInBytesPerSecond"
        const val REQUEST_LATENCY = "RequestLatencyInMilliseconds"
        const val REQUEST_THROUGHPUT = "RequestThroughputInBytesPerSecond"
        const val BUSY_RECOVERED = "BusyRecoveredOnFirmwareSync"
        const val BUSY_RECOVERED_DELAY = "BusyRecoveryDelay"
    }

    /**
     * Valid metric method names.
     */
    object MethodName {
        /**
         * PREFIX is private, so only the composed labels are visible; GET_ALL_FITNESS_DATA, for
         * example, is "GetFitnessDataHandler.getAllFitnessData".
         */
        private const val PREFIX = "GetFitnessDataHandler"
        const val GET_FITNESS_DATA = "$PREFIX.getFitnessData"
        const val GET_ALL_FITNESS_DATA = "$PREFIX.getAllFitnessData"
    }
}
