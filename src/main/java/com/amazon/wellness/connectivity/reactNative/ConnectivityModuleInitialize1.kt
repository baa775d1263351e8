package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.platform.logging.AxleLog

/**
 * Wires event emitting, live fitness data and app lifecycle into the module; running it twice
 * would register each listener twice.
 */
public class ConnectivityModuleInitialize1(val module: ConnectivityModule) {

    suspend fun run() {
        AxleLog.info("BluetoothConnectivity", "Initializing connectivity module")
        module.eventEmitterRegister.register(module.reactEventEmitter)
        module.axleLiveFitnessDataController.registerListener(
            module.liveFitnessReactListener.liveFitnessDataListener,
        )
        module.reactContext.addLifecycleEventListener(ConnectivityModuleInitialize11(module))
    }
}
