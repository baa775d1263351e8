package com.amazon.wellness.connectivity.state

import com.amazon.alexa.accessory.Accessory

/**
 * Implementations are expected to report delivery through the return value, not by throwing.
 */
interface AccessoryStateHandler {
  /**
   * Sends a request to set the accessory state on the specified BLE accessory.
   *
   * @return true iff the value was sent
   */
  suspend fun setAccessoryState(
    accessory: Accessory,
    feature: Int,
    requestedState: AccessoryState,
    updateOptions: UpdateOptions = UpdateOptions()
  ): Boolean
}
