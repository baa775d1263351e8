/*
 * Reports which device types are opted in to smart sync by reading the override devices from the
 * remote connectivity configuration. Entries without a device type are dropped, and duplicates
 * collapse into one set entry. A missing smart sync section or override list yields an empty set.
 * Any exception while fetching also yields an empty set, and the failure is logged as an error.
 */
package com.amazon.wellness.connectivity.smartSync

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.configuration.ConnectivityRemoteConfigurationProvider

private const val LOG_TAG = "SupportedSmartSyncDeviceSupplier"

/**
 * Supplies smart-sync supported devices from remote connectivity configuration
 */
class SupportedSmartSyncDeviceSupplier(
    private val remoteConfigurationProvider: ConnectivityRemoteConfigurationProvider,
    logger: Logger
) : RemoteSupportedDeviceSupplier {

    private val plainLogger: PlainLogger = ScopedLogger(
        delegate = logger,
        scopeTag = LOG_TAG,
        scopePrefix = ""
    )

    override suspend fun getSupportedDevicesTypes(): Set<String> {
        return try {
            remoteConfigurationProvider.getConnectivityConfiguration().smartSync?.overrideDevices?.mapNotNull { it.deviceType }?.toSet() ?: emptySet()
        } catch (e: Exception) {
            // on failure no devices are reported as opted in for smart sync
            plainLogger.error("Error occurred when retrieving smart-sync opted in devices from remote connectivity config. Returning empty set. Failed with error: $e")
            emptySet()
        }
    }

}
