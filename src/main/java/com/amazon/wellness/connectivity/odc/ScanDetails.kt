/*
 * Holds one scan's start time, attempt count and latest per-device latencies.
 */
package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.odc.OdcDevice

internal class ScanDetails(val scanStartTime: Long) {

    var connectionAttemptCount = 0.0
    /**
     * Linked maps iterate in first-insertion order, and putting a device again replaces its value.
     */
    val lastConnectionAttemptLatency = linkedMapOf<OdcDevice,Long>()
    val lastTransportConnectionLatency = linkedMapOf<OdcDevice,Long>()
    val lastTransportDisconnectionLatency = linkedMapOf<OdcDevice,Long>()
}
