/*
 * Nullable model of one device endpoint with its id, friendly name and feature set.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class DeviceEndpointInformation (
    val id: String?,
    val friendlyName: FriendlyName?,
    val features: Features?
){
    data class Feature(
        val name: String?,
        val properties: List<Property>?
    )


}
