package com.amazon.wellness.connectivity.settings

import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import kotlinx.coroutines.CompletableDeferred

/**
 * Retrieves all the settings metadata from the accessory by initiating a bulk data transfer. The
 * received [SettingMetadataV1] entries are returned in a map keyed by [SettingFeatureV1].
 *
 * If any errors occur, they will be raised as an
 * [com.amazon.wellness.connectivity.settings.AccessorySettingsException].
 *
 * @param accessoryIdentifier The identifier for the accessory.
 */
internal suspend fun AccessorySettingsBulkDataInteractor.getAllSettingMetadata(
    accessoryIdentifier: String
): Map<SettingFeatureV1, SettingMetadataV1> {
    val result = CompletableDeferred<Map<SettingFeatureV1, SettingMetadataV1>>()
    // The 4 is passed through to the bulk data API as given; the callback below is what settles
    // the result.
    connectivityBulkDataCapabilityApi.getIncomingManifest(
        accessoryIdentifier,
        4,
        callback = AllSettingMetadataManifestCallback(
            incomingManifestDeferred = result,
            interactor = this
        )
    )

    // Suspends until the callback calls complete or completeExceptionally; if neither onComplete
    // nor onError is ever called, this waits indefinitely.
    return result.await()
}
