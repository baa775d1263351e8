/*
 * Persistence contract for settings, keyed by accessory identifier and setting feature, with put,
 * get and delete.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.data.Setting
import com.google.protobuf.GeneratedMessageV3

interface AccessorySettingsStore {

  @Throws(AccessorySettingsStoreException::class)
  suspend fun <T : GeneratedMessageV3> putAccessorySetting(
      accessoryIdentifier: String,
      setting: Setting<T>
  )

  /**
   * A missing setting comes back as null, while declared failures come as
   * AccessorySettingsStoreException.
   */
  @Throws(AccessorySettingsStoreException::class)
  suspend fun <T : GeneratedMessageV3> getAccessorySetting(
      accessoryIdentifier: String,
      settingFeature: SettingFeatureV1
  ): Setting<T>?

  @Throws(AccessorySettingsStoreException::class)
  suspend fun deleteAccessorySetting(
      accessoryIdentifier: String,
      settingFeature: SettingFeatureV1
  )
}
