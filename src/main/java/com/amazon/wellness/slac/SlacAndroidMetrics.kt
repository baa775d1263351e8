package com.amazon.wellness.slac

/**
 * Metrics constants used by the SLAC android client.
 */
object SlacAndroidMetrics {
    /**
     * Service name that metrics are reported under. Renaming it would split reported data across
     * two names.
     */
    const val SERVICE_NAME = "Axle.Android.Slac"

    /**
     * Metric types.
     */
    object MetricName {
        /** Failure metric - used to track failures */
        const val FAILURE = "Failure"

        /** Count metric - used for recording discrete counts */
        const val COUNT = "Count"

        /** Success metric - used to track successes */
        const val SUCCESS = "Success"

        /** Latency metric - used to track latency only */
        const val LATENCY = "LatencyMillis"
    }

    /**
     * Names of the methods metrics are reported for.
     */
    object MethodName {
        /** BiometricDataManager.registerBiometricDataListener */
        const val REGISTER_BIOMETRIC_DATA_LISTENER = "BiometricDataManager.registerBiometricDataListener"

        /** BiometricDataManager.subscribeDeviceBandStatusUpdateEventListener */
        const val SUBSCRIBE_DEVICE_BAND_STATUS_UPDATE_EVENT_LISTENER = "BiometricDataManager.subscribeDeviceBandStatusUpdateEventListener"

        /** BiometricDataManager.startLiveFitnessDataStream */
        const val START_LIVE_FITNESS_DATA_STREAM = "BiometricDataManager.startLiveFitnessDataStream"

        /** BiometricDataManager.stopLiveFitnessDataStream */
        const val STOP_LIVE_FITNESS_DATA_STREAM = "BiometricDataManager.stopLiveFitnessDataStream"

        /** DeviceStatusDataHandler.updateBandStatus */
        const val UPDATE_BAND_STATUS = "DeviceStatusDataHandler.updateBandStatus"

        /** BiometricDataManager.convertStringToTransportType */
        const val CONVERT_STRING_TO_TRANSPORT_TYPE = "BiometricDataManager.convertStringToTransportType"

        /** Errors in BiometricDataManager.convertStringToTransportType */
        const val CONVERT_STRING_TO_TRANSPORT_TYPE_ERROR = "BiometricDataManager.convertStringToTransportTypeError"

        /** BiometricDataManager.parseBiometricDataPoint */
        const val PARSE_BIOMETRIC_DATA_POINT = "BiometricDataManager.parseBiometricDataPoint"

        /** BiometricDataManager keep-alive */
        const val KEEP_ALIVE = "BiometricDataManager.KeepAlive"

        /** deviceInformationListener.updateDeviceInformationEvent */
        const val UPDATE_DEVICE_INFORMATION_EVENT = "deviceInformationListener.updateDeviceInformationEvent"
    }
}
