package com.amazon.wellness.connectivity.phoneCalls

/**
 * Collection of method name components for metrics.
 */

object PhoneCallContactProviderMetrics {
    object MethodName {
        /**
         * Method name component used in contact provider metric names; changing it renames the
         * reported metric.
         */
        const val GET_DISPLAY_NAME_FROM_NUMBER = "getDisplayNameFromNumber"
    }
}
