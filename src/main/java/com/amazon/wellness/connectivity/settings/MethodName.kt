/*
 * Seven operation name strings, three of which match AccessorySettingsHandler's methods; as const
 * val they are inlined into callers at compile time.
 */
package com.amazon.wellness.connectivity.settings

object MethodName {
  const val DEREGISTER_ACCESSORY_SETTING_LISTENER = "deregisterAccessorySettingListener"
  const val HANDLE_REQUEST_FOR_SETTING = "handleRequestForSetting"
  const val HANDLE_REQUEST_TO_RECEIVE_SETTING = "handleRequestToReceiveSetting"
  const val HANDLE_REQUEST_TO_SYNC_SETTINGS = "handleRequestToSyncSettings"
  const val REGISTER_ACCESSORY_SETTING_LISTENER = "registerAccessorySettingListener"
  const val RETRIEVE_ACCESSORY_SETTING = "retrieveAccessorySetting"
  const val UPDATE_ACCESSORY_SETTING = "updateAccessorySetting"
}
