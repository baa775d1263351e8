/*
 * Pushes a setting change to JavaScript as an AccessorySettingUpdate device event carrying the
 * identifier, the feature number and the serialized setting.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.wellness.io.format.settings.data.Setting
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.protobuf.GeneratedMessageV3

internal class AccessorySettingsReactEventEmitter(private val reactContext: ReactApplicationContext) {

    fun emit(accessoryIdentifier: String, setting: Setting<GeneratedMessageV3>) {
        val params = Arguments.createMap().apply {
            putString(SerializedSetting.AccessoryIdentifier, accessoryIdentifier)
            // Sends the protobuf enum's numeric value, not its name.
            putInt(SerializedSetting.SettingFeature, setting.settingFeature.number)
            // Nested map from serializeForReact with the Base64 metadata and data.
            putMap(SerializedSetting.SerializedSetting, setting.serializeForReact())
        }

        emitter().emit(ACCESSORY_SETTING_UPDATE_EVENT, params)
    }

    /**
     * Looks up the JS module on every emit, and !! throws NullPointerException if the context
     * returns null.
     */
    private fun emitter(): DeviceEventManagerModule.RCTDeviceEventEmitter = reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)!!

    private companion object {
        const val ACCESSORY_SETTING_UPDATE_EVENT = "AccessorySettingUpdate"
    }
}
