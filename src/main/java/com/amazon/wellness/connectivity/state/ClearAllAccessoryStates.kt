package com.amazon.wellness.connectivity.state

/**
 * clear() drops every key in this preferences file, not only one accessory's; it commits
 * asynchronously through apply().
 */
internal fun SharedPreferencesAccessoryStateStore.clearAllAccessoryStates() {
    try {
        sharedPreferences.edit()
            .clear()
            .apply()
    } catch (e: IllegalStateException) {
        throw AccessoryStateStoreException(
            "[deleteAllAccessoryStates] Error accessing SharedPreferences",
            e
        )
    } catch (e: ClassCastException) {
        throw AccessoryStateStoreException(
            "[deleteAllAccessoryStates] SharedPreferences did not contain a value of the expected type",
            e
        )
    }
}
