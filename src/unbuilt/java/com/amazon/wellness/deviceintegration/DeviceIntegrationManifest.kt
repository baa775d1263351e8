package com.amazon.wellness.deviceintegration

import com.amazon.wellness.platform.manifest.Manifest

/**
 * [DeviceIntegrationShared] manifest
 */
val deviceIntegrationManifest =
    Manifest(
        identifier = "deviceIntegrationManifest",
        onCreate = { _, _ ->
            DeviceIntegrationShared.getDeviceInformationSyncScheduler().schedule()
        },
    )
