package com.amazon.wellness.connectivity.liveFitnessData

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Fitness.LiveFitnessData
import com.amazon.wellness.io.format.abs.BiometricDataPoint

/**
 * An interface that defines a listener that implements [onLiveFitnessData] for when
 * live fitness data comes in from Axle.
 */
interface LiveFitnessDataListener {
    /**
     * Live fitness data has been received by Axle for the given accessory.
     */
   fun onLiveFitnessData(accessory: Accessory, data: LiveFitnessData)

    /**
     * Accessory has informed Axle to stop live fitness data for given accessory and categories
     */
    fun onStopLiveFitnessData(accessory: Accessory, categories: Set<BiometricDataPoint.ValueCase>)
}
