package com.amazon.wellness.connectivity.kota

import com.amazon.alexa.accessory.kota.InventoryUpdate
import com.amazon.alexa.accessory.kota.UpdateRequest

/**
 * Predicates that determine whether a particular inventory update should be made available for a KoTA update.
 */
interface InventoryUpdatePredicate {
    /**
     * Verifies whether a particular predicate holds.
     * @return true if the predicate is satisfied for the device. False otherwise.
     */
    suspend fun isSatisfied(updateRequest: UpdateRequest, inventoryUpdate: InventoryUpdate, hardUpdate: Boolean): Boolean
}
