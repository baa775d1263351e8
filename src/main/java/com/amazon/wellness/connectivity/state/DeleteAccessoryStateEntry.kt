package com.amazon.wellness.connectivity.state

/**
 * Removing an absent key is a no-op, and apply() writes asynchronously, so a missing entry raises
 * nothing here.
 */
internal fun SharedPreferencesAccessoryStateStore.deleteAccessoryStateEntry(
    accessoryIdentifier: String,
    feature: Int,
) {
    val key = SharedPreferencesAccessoryStateStore.getKeyName(accessoryIdentifier, feature)
    try {
        // SharedPreferences failures are rethrown as AccessoryStateStoreException, so callers
        // handle one exception type.
        sharedPreferences.edit()
            .remove(key)
            .apply()
    } catch (e: IllegalStateException) {
        throw AccessoryStateStoreException(
            "[deleteAccessoryState] Error accessing SharedPreferences",
            e
        )
    } catch (e: ClassCastException) {
        throw AccessoryStateStoreException(
            "[deleteAccessoryState] SharedPreferences did not contain a value of the expected type",
            e
        )
    }
}
