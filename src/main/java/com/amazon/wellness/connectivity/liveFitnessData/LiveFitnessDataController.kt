package com.amazon.wellness.connectivity.liveFitnessData

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.io.format.abs.BiometricDataPoint

/**
 * Contract between callers and the accessory link for live fitness data; all members suspend, so
 * call them from a coroutine.
 */
interface LiveFitnessDataController {
    /**
     * Starts receiving Live Fitness data for the given categories.
     */
    suspend fun startLiveFitnessData(accessory: Accessory, categories: Set<BiometricDataPoint.ValueCase>)

    /**
     * Tells Axle to stop Live fitness data for given categories.
     */
    suspend fun stopLiveFitnessData(accessory: Accessory, categories: Set<BiometricDataPoint.ValueCase>)

    /**
     * Registers a listener for Live Fitness Data and/or Stop Messages
     */
    suspend fun registerListener(listener: LiveFitnessDataListener)

    /**
     * Unregisters listener that was previously registered
     */
    suspend fun unregisterListener(listener: LiveFitnessDataListener)
}
