/*
 * Key names for the maps built by serializeForReact and the event emitter, which the JavaScript
 * side must read by the same keys.
 */
package com.amazon.wellness.connectivity.settings

internal object SerializedSetting {

    const val AccessoryIdentifier = "accessoryIdentifier"
    const val SettingFeature = "settingFeature"
    const val SerializedSetting = "serializedSetting"

    const val SettingMetadata = "settingMetadata"
    const val SettingData = "settingData"
}
