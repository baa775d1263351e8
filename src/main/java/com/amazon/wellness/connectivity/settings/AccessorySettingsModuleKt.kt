/*
 * Turns a Setting into a React map holding two Base64 strings, one for its metadata and one for
 * its data.
 */
@file:JvmName("AccessorySettingsModuleKt")

package com.amazon.wellness.connectivity.settings

import android.util.Base64
import com.amazon.wellness.io.format.settings.data.Setting
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.protobuf.GeneratedMessageV3
import java.io.ByteArrayOutputStream

private const val AXLE_DEVICE_SETTINGS = "AxleDeviceSettings"
internal fun Setting<GeneratedMessageV3>.serializeForReact(): WritableMap {
    // writeDelimitedTo puts a varint length before the bytes, so the reader must parse them as
    // length-delimited; Base64.DEFAULT also inserts line breaks.
    val serializedSetting = ByteArrayOutputStream().use { write ->
        settingMetadata.writeDelimitedTo(write)
        Base64.encodeToString(write.toByteArray(), Base64.DEFAULT)
    }
    val serializedSettingData = ByteArrayOutputStream().use { write ->
        settingData.writeDelimitedTo(write)
        Base64.encodeToString(write.toByteArray(), Base64.DEFAULT)
    }
    // The keys come from SerializedSetting.
    return Arguments.createMap().apply {
        putString(SerializedSetting.SettingMetadata, serializedSetting)
        putString(SerializedSetting.SettingData, serializedSettingData)
    }
}
