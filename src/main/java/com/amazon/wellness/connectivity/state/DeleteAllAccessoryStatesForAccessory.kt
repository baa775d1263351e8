package com.amazon.wellness.connectivity.state

/**
 * Matches keys by the identifier parsed back from each key, so only keys built by getKeyName for
 * this accessory are removed; an unknown identifier removes nothing.
 */
internal fun SharedPreferencesAccessoryStateStore.deleteAllAccessoryStatesForAccessory(
    accessoryIdentifier: String,
) {
    try {
        sharedPreferences.all
            .filterKeys { key ->
                accessoryIdentifier == SharedPreferencesAccessoryStateStore.getAccessoryIdentifier(key)
            }
            .forEach { (key, _) ->
                sharedPreferences.edit()
                    .remove(key)
                    .apply()
            }
    } catch (e: IllegalStateException) {
        throw AccessoryStateStoreException(
            "[deleteAllAccessoryStatesForAccessory] Error accessing SharedPreferences",
            e
        )
    } catch (e: ClassCastException) {
        throw AccessoryStateStoreException(
            "[deleteAllAccessoryStatesForAccessory] SharedPreferences did not contain a value of the expected type",
            e
        )
    }
}
