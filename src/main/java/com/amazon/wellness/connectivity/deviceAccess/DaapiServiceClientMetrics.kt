package com.amazon.wellness.connectivity.deviceAccess

/**
 * Metric names are grouped here so callers don't hardcode them.
 */
object DaapiServiceClientMetrics {

    /**
     * List of metric method names used in the Device Access API client.
     */
    object MethodName {
        /**
         * Each method name labels the metrics recorded for that client call.
         */
        const val GET_AUTHENTICATION_TOKEN = "GetAuthenticationToken"
        const val GET_REQUEST = "GetRequest"
        const val SUBMIT = "Submit"
    }

    /**
     * List of metric names used in the Device Access API client.
     */
    object MetricName {

        /**
         * Append Valid to an input key.
         * @param keyName name of the key
         * @return String of format "Valid.keyName"
         */
        internal fun composeValidMetricName(keyName: String) = "Valid.$keyName"
    }

}
