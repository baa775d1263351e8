package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

/**
 * Answers whether the accessory's device group is ODC enabled, settling the promise once.
 */
internal class ConnectivityModuleIsOdcEnabled1(
    val module: ConnectivityModule,
    val accessoryId: ReadableMap,
    val promise: Promise
) {

    suspend fun run() {
        AxleLog.debug("BluetoothConnectivity", "isOdcEnabled")
        // When this returns null, the promise is left to the deserializer; nothing is subscribed.
        val accessory: Accessory? = module.deserializeAccessory(accessoryId, promise)
        if (accessory != null) {
            // The returned subscription is not kept, so it is never disposed from here.
            module.accessories.deviceSupplier
                .getDeviceGroup(accessory.address)
                .subscribe(
                    ConnectivityModuleIsOdcEnabled11(module, promise),
                    ConnectivityModuleIsOdcEnabled12(promise),
                )
        }
    }
}
