/*
 * Either no features at all, or a list of the endpoint's nested Feature entries.
 */
package com.amazon.wellness.connectivity.deviceAccess

sealed class Features {
    class NoFeatures: Features()
    class FeaturesList(val features: List<DeviceEndpointInformation.Feature>): Features()
}
