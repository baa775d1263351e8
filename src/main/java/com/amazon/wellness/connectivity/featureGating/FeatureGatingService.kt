/*
 * Holds the service name constant and a single IsFeatureEnabled method-name entry.
 */
package com.amazon.wellness.connectivity.featureGating

internal object FeatureGatingService {
    internal const val SERVICE_NAME = "AxleConnectivityFeatureGatingService"
    internal enum class Methods(val methodName: String) {
        IsFeatureEnabled("IsFeatureEnabled")
    }
}
