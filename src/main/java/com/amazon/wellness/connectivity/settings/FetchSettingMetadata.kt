/*
 * Asks an accessory for the metadata of one setting feature by requesting an incoming bulk-data
 * manifest, then suspends until SettingMetadataManifestCallback completes the shared
 * CompletableDeferred with the result.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingManifestOptionsV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CompletableDeferred

internal suspend fun AccessorySettingsBulkDataInteractor.getSettingMetadata(
    settingFeature: SettingFeatureV1,
    accessoryIdentifier: String
): SettingMetadataV1? = metrics.featuredDecorate("getSettingMetadata", settingFeature) {
    val metadataDeferred = CompletableDeferred<SettingMetadataV1>()
    // The feature is written as a length-delimited protobuf message, and those bytes become the
    // manifest options that tell the accessory which setting is meant; use closes the stream
    // afterwards.
    val settingManifestOptions = ByteArrayOutputStream().use { stream ->
        SettingManifestOptionsV1.newBuilder().setFeatureV1(settingFeature).build().writeDelimitedTo(stream)
        stream.toByteArray()
    }

    // The callback receives the deferred, this interactor and the feature.
    connectivityBulkDataCapabilityApi.getIncomingManifest(
        accessoryIdentifier,
        4,
        ManifestOptions(settingManifestOptions),
        SettingMetadataManifestCallback(incomingManifestDeferred = metadataDeferred, interactor = this@getSettingMetadata, settingFeature = settingFeature)
    )
    // The callback completes the deferred once the accessory has answered.
    metadataDeferred.await()
}
