package com.amazon.wellness.connectivity.state

internal fun SharedPreferencesAccessoryStateStore.readAccessoryState(
    accessoryIdentifier: String,
    feature: Int,
): AccessoryState {
    val key = SharedPreferencesAccessoryStateStore.getKeyName(accessoryIdentifier, feature)
    // A missing key returns null; a non-string value under the key surfaces as ClassCastException.
    val serialized = try {
        sharedPreferences.getString(key, null)
    } catch (e: IllegalStateException) {
        throw AccessoryStateStoreException(
            "[getAccessoryState] Error accessing SharedPreferences",
            e
        )
    } catch (e: ClassCastException) {
        throw AccessoryStateStoreException(
            "[getAccessoryState] SharedPreferences did not contain a value of the expected type",
            e
        )
    }
    // Missing entries and entries that fail deserialization both read as UnsetState, so callers
    // cannot tell them apart.
    return if (serialized != null) {
        deserialize(accessoryIdentifier, serialized) ?: AccessoryState.UnsetState
    } else {
        AccessoryState.UnsetState
    }
}
