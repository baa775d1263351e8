package com.amazon.wellness.connectivity.state

/**
 * All operations may throw AccessoryStateStoreException, and callers must handle it around every
 * suspend call.
 */
interface AccessoryStateStore {
  /**
   * Gets the cached state of the specified feature of the accessory from the store.
   * The state may be:
   * * [AccessoryState.BooleanState]
   * * [AccessoryState.IntState]
   * * [AccessoryState.UnsetState] (no value could be fetched)
   */
  @Throws(AccessoryStateStoreException::class)
  suspend fun getAccessoryState(accessoryIdentifier: String, feature: Int): AccessoryState

  /**
   * Stores the state of the accessory feature, adding if not present, replacing if present.
   *
   * @param accessoryIdentifier Unique identifier for the accessory
   * @param feature Feature to store the state of
   * @param value New state of the feature
   */
  @Throws(AccessoryStateStoreException::class)
  suspend fun putAccessoryState(accessoryIdentifier: String, feature: Int, value: AccessoryState)

  /**
   * Removes a given feature for an accessory from the store.
   */
  @Throws(AccessoryStateStoreException::class)
  suspend fun deleteAccessoryState(accessoryIdentifier: String, feature: Int)

  /**
   * Returns all accessory states for the given accessory.
   */
  @Throws(AccessoryStateStoreException::class)
  suspend fun getAllAccessoryStates(accessoryIdentifier: String): Map<Int, AccessoryState>
}
