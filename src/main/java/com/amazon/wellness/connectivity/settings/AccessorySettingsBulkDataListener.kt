package com.amazon.wellness.connectivity.settings

import com.amazon.wellness.io.format.settings.SettingFeatureV1

/**
 * Callbacks for settings requests from an accessory. The handler catches and logs exceptions
 * thrown from these, and the accessory has already been answered by then.
 */
interface AccessorySettingsBulkDataListener {
    /**
     * Handle an accessory request to receive the settings to which it is subscribed
     *
     * @param accessoryIdentifier Identifier of accessory triggering the request
     */
    suspend fun handleRequestToSyncSettings(accessoryIdentifier: String)

    /**
     * Handle an accessory request to receive a specific setting
     *
     * @param accessoryIdentifier Identifier of accessory triggering the request
     * @param settingFeature Setting being requested for delivery
     */
    suspend fun handleRequestToReceiveSetting(accessoryIdentifier: String, settingFeature: SettingFeatureV1)

    /**
     * Handle an accessory request to deliver our setting feature
     *
     * @param accessoryIdentifier Identifier of accessory triggering the request
     * @param settingFeature Setting being requested for delivery
     */
    suspend fun handleRequestForSetting(accessoryIdentifier: String, settingFeature: SettingFeatureV1)
}
