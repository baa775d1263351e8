/*
 * Names where downchannel data lives; every connected device shares one metrics label, whatever
 * its device type.
 */
package com.amazon.wellness.connectivity.downchannel.storage

sealed class Destination(val metricsFriendlyName: String) {

    object Local : Destination(metricsFriendlyName = "Local")

    data class ConnectedDevice(val deviceType: String?) :
        Destination(metricsFriendlyName = "ConnectedDevice")
}
