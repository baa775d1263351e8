package com.amazon.wellness.platform.auth

import android.content.Context
import com.amazon.identity.auth.device.api.DeviceDataStore

/**
 * Provides access to the current device DSN by querying the [DeviceDataStore]
 */
public class DeviceDataStoreBasedAppDsnProvider(
    context: Context,
    deviceDataStore: Lazy<DeviceDataStore> = lazy { DeviceDataStore.getInstance(context) }
) : DsnProvider {

    // The data store is queried once, on first read of dsn, and the value is cached for the life
    // of this provider.
    private val deviceDsn: String by lazy { deviceDataStore.value.getValue("Device Serial Number") }

    /**
     * Current device DSN
     */
    public override val dsn: String get() = deviceDsn
}
