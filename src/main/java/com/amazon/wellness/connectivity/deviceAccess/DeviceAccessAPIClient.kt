/*
 * Declares a suspending lookup of device endpoint information that fails with client-side or
 * service-side exceptions.
 */
package com.amazon.wellness.connectivity.deviceAccess

interface DeviceAccessAPIClient {
    @Throws(DeviceAccessAPIException.ClientException::class, DeviceAccessAPIException.ServiceException::class)
    suspend fun getDeviceEndpointInformation(daapiRequest: DeviceAccessAPIEndpointRequest): DeviceAccessAPIEndpointResults
}
