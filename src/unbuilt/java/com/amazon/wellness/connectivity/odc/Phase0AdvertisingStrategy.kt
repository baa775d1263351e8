/*
 * Decides whether a scanned BLE peripheral is a given accessory.
 */
package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.internal.PeripheralDevice
import com.amazon.alexa.accessory.internal.bluetooth.BleAdvertisementData
import com.amazon.alexa.accessory.internal.bluetooth.DefaultAccessoryScanRecord
import com.amazon.alexa.accessory.odc.OdcAdvertisingStrategy

object Phase0AdvertisingStrategy : OdcAdvertisingStrategy {
    override fun doesMatch(
        peripheralDevice: PeripheralDevice,
        bleAdvertisementData: BleAdvertisementData,
        accessory: Accessory
    ): Boolean {
        val scanRecord = DefaultAccessoryScanRecord.createFrom(bleAdvertisementData)
        // A peripheral whose scan record reports OOBE mode never matches, even when its name is
        // exactly equal to the accessory's name.
        return !scanRecord.isInOOBEMode && peripheralDevice.name == accessory.name
    }
}
