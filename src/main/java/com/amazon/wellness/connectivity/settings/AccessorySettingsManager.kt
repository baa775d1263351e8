/*
 * Builds the settings object graph once: two SharedPreferences stores, a bulk data interactor, a
 * handler over those, and a bulk data handler over the handler.
 */
package com.amazon.wellness.connectivity.settings

import android.content.Context
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataCapabilityApi
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics

class AccessorySettingsManager(
    context: Context,
    metrics: Metrics,
    logger: Logger,
    connectivityBulkDataCapabilityApi: ConnectivityBulkDataCapabilityApi,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>
) {
    /**
     * The two stores share the context, metrics, logger and device change channel, and differ only
     * in the name string passed first.
     */
    val shadowAccessorySettingStore = SharedPreferencesAccessorySettingsStore(
        "AccessoryShadowSetting", context, metrics, logger, deviceChangeEventChannel
    )

    val requestedAccessorySettingStore = SharedPreferencesAccessorySettingsStore(
        "AccessoryRequestedSetting", context, metrics, logger, deviceChangeEventChannel
    )

    val accessorySettingsBulkDataInteractor = AccessorySettingsBulkDataInteractor(connectivityBulkDataCapabilityApi, metrics, logger
    )

    /**
     * Initializers run top to bottom, and this one and the next use earlier properties, so
     * reordering them would not compile.
     */
    val accessorySettingsHandler = DefaultAccessorySettingsHandler(
        accessorySettingsBulkDataInteractor,
        shadowAccessorySettingStore,
        requestedAccessorySettingStore,
        metrics,
        logger
    )

    val accessorySettingsBulkDataHandler = AccessorySettingsBulkDataHandler(
        accessorySettingsHandler,
        logger
    )
}
