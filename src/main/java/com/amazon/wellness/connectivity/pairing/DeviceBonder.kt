package com.amazon.wellness.connectivity.pairing

import com.amazon.alexa.accessory.Accessory

/**
 * Interface for accessory bonding.
 *
 * This interface defines the contract for implementing accessory bonding operations.
 * It provides methods for bonding and unbonding accessories.
 */
interface DeviceBonder {
    /**
     * Bonds the specified [accessory] to the system.
     *
     * @param accessory The [Accessory] to be bonded.
     */
    @Throws(
        DeviceBondException.DeviceNotFoundException::class,
        DeviceBondException.DeviceCreateBondException::class
    )
    /**
     * Suspends until bonding ends; failures surface as the listed DeviceBondException subtypes,
     * which are unchecked, so callers must catch them by choice.
     */
    suspend fun bondAccessory(accessory: Accessory)

    /**
     * Unbonds the specified [accessory] from the system.
     *
     * @param accessory The [Accessory] to be unbonded.
     */
    @Throws(
        DeviceBondException.DeviceNotFoundException::class,
        DeviceBondException.DeviceBondRemovalException::class
    )
    /**
     * Mirrors bondAccessory: a missing device raises DeviceNotFoundException, a failed removal
     * DeviceBondRemovalException.
     */
    suspend fun unbondAccessory(accessory: Accessory)
}
