/*
 * Wraps the list of device endpoint information returned by a lookup.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class DeviceAccessAPIEndpointResults(val results: List<DeviceEndpointInformation>)
