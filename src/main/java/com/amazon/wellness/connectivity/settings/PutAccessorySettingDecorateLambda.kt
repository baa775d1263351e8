package com.amazon.wellness.connectivity.settings

import android.util.Base64

import com.amazon.wellness.io.format.settings.data.Setting

import java.io.ByteArrayOutputStream

internal class PutAccessorySettingDecorateLambda(
    private val store: SharedPreferencesAccessorySettingsStore,
    private val setting: Setting,
    private val accessoryIdentifier: String
) {
    operator fun invoke() {
        store.logger.debug("Putting accessory setting for accessory and feature [${setting.settingFeature}]")

        val settingKey = SharedPreferencesAccessorySettingsStore.getKeyName(accessoryIdentifier, setting.settingFeature)

        // Metadata is written before data, each length-delimited, so a reader must parse them back
        // in that same order from one stream.
        val value = ByteArrayOutputStream().use {
            setting.settingMetadata.writeDelimitedTo(it)
            setting.settingData.writeDelimitedTo(it)
            // NO_WRAP keeps the Base64 text on one line with no line breaks inside the stored
            // string.
            Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
        }

        // apply() writes asynchronously, so a disk failure after this point is not reported here.
        try {
            store.sharedPreferences
                .edit()
                .putString(settingKey, value)
                .apply()
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException("[putAccessorySetting] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessorySettingsStoreException(
                "[putAccessorySetting] SharedPreferences did not contain a value of the expected type",
                e
            )
        }
    }
}
