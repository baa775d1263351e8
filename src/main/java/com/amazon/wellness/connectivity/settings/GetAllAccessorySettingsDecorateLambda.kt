package com.amazon.wellness.connectivity.settings

import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.data.Setting

// Reads and deserializes all the settings stored for the given accessory.
@SuppressWarnings("TooGenericExceptionThrown", "TooGenericExceptionCaught")
internal class GetAllAccessorySettingsDecorateLambda(
    private val store: SharedPreferencesAccessorySettingsStore,
    private val accessoryIdentifier: String
) {
    suspend operator fun invoke():
        Map<SettingFeatureV1, Setting> {
        store.logger.debug("Getting all accessory settings for accessory")

        val functionName = "getAllAccessorySettings"

        val settings = mutableMapOf<SettingFeatureV1, Setting>()

        // Keys whose accessory part differs are dropped first, so settings of other accessories
        // sharing the same preferences file never reach deserialization.
        try {
            // 1. Get the key-value pairs for this accessory
            val keyValPairs = store.sharedPreferences.all
                .filter { accessoryIdentifier == SharedPreferencesAccessorySettingsStore.getAccessoryIdentifier(it.key) }
                .mapKeys { SharedPreferencesAccessorySettingsStore.getSettingFeature(it.key) }

            // 2. Populate our settings data
            for ((settingFeature, serializedSetting) in keyValPairs) {
                // A stored value that is not a String, or that deserializes to null, fails the
                // whole read rather than being skipped, so one bad entry yields no settings at
                // all.
                val deserializedSetting = (serializedSetting as? String)?.let { store.deserializeSetting(settingFeature, it) }
                    ?: throw AccessorySettingsStoreException("Incorrectly typed setting persisted in store")

                settings[settingFeature] = deserializedSetting
            }
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException("[$functionName] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessorySettingsStoreException(
                "[$functionName] SharedPreferences did not contain a value of the expected type",
                e
            )
        }

        // An accessory with no stored keys gets an empty map, not an error.
        return settings
    }
}
