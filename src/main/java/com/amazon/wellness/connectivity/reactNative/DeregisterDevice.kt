package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

internal fun ConnectivityModule.deregisterDevice(accessoryId: ReadableMap, promise: Promise) {
    AxleLog.debug("BluetoothConnectivity", "deregisterDevice")
    // If the accessory map does not deserialize, nothing runs and the promise is never settled.
    deserializeAccessory(accessoryId)?.let { accessory ->
        AxleLog.debug("BluetoothConnectivity", "Deregistering ${accessoryRedactedName()}")
        ConnectivityShared.registrationSupplier.deregister(accessory.address).subscribe(
            {
                AxleLog.debug("BluetoothConnectivity", "Successfully deregistered device ${accessoryRedactedName()}")
                promise.resolve(true)
            },
            { e ->
                AxleLog.debug("BluetoothConnectivity", "Error in deregistering device ${accessoryRedactedName()}, e: $e")
                // A failed deregistration resolves false instead of rejecting, so the caller only
                // sees a boolean.
                promise.resolve(false)
            },
        )
    }
}
