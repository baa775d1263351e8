package com.amazon.wellness.deviceintegration

import com.amazon.wellness.platform.manifest.Manifest

/**
 * [DeviceIntegrationShared] manifest
 */
val deviceIntegrationManifest =
    Manifest(
        name = "deviceIntegrationManifest",
        initialize = { _, _ ->
            DeviceIntegrationShared.deviceInformationSyncScheduler.schedule()
        },
    )
