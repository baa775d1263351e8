package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.listeners.SyncEventReactListener
import com.amazon.wellness.platform.sync.SyncStateContract

/**
 * Adapts a Kotlin function type so sync state changes reach the React sync listener.
 */
internal class ConnectivityModuleRegisterSyncEventListener11(private val listener: SyncEventReactListener) : (SyncStateContract<FitnessSyncStage>) -> Unit {
    override fun invoke(contract: SyncStateContract<FitnessSyncStage>) {
        listener.onSyncEvent(contract)
    }
}
