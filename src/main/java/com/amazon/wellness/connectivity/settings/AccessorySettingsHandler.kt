/*
 * Contract for reading, writing and observing accessory settings, each typed by a protobuf message
 * T that the caller picks.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.settings.AccessorySettingsException.AccessoryNotConnectedException
import com.amazon.wellness.connectivity.settings.AccessorySettingsException.AccessoryResponseException
import com.amazon.wellness.connectivity.settings.AccessorySettingsException.InvalidRequestException
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import com.amazon.wellness.io.format.settings.data.Setting
import com.google.protobuf.GeneratedMessageV3

interface AccessorySettingsHandler {

  /**
   * The listener receives the accessory identifier and the setting, and the call returns a
   * no-argument suspend function for the caller to keep.
   */
  suspend fun <T : GeneratedMessageV3>  registerAccessorySettingListener(
      settingFeature: SettingFeatureV1,
      accessorySettingsListener: suspend (accessoryIdentifier: String, setting: Setting<T>) -> Unit
      ): suspend () -> Unit

  /**
   * kotlin.jvm.Throws only adds these exceptions to the JVM signature for Java callers; Kotlin
   * does not force callers to catch them.
   */
  @kotlin.jvm.Throws(AccessorySettingsStoreException::class, InvalidRequestException::class)
  suspend fun <T : GeneratedMessageV3> retrieveAccessorySetting(
      accessory: Accessory,
      settingFeature: SettingFeatureV1
  ): Setting<T>

  @kotlin.jvm.Throws(
      AccessoryNotConnectedException::class,
      AccessoryResponseException::class,
      InvalidRequestException::class,
      AccessorySettingsStoreException::class
  )
  /**
   * Takes the metadata the caller already holds together with the new data, and updateOptions
   * defaults to a fresh UpdateOptions().
   */
  suspend fun <T : GeneratedMessageV3> updateAccessorySetting(
      accessory: Accessory,
      existingMetadata: SettingMetadataV1,
      newSettingData: T,
      updateOptions: UpdateOptions = UpdateOptions()
  )
}
