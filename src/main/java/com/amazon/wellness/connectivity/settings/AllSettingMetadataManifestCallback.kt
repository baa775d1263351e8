/*
 * Gathers the accessory's settings manifest into a map from feature to metadata and hands it to a
 * waiting coroutine through a CompletableDeferred. Each entry given to onManifestEntryReceived
 * carries a length-delimited AccessorySettingHeaderV1 in its category-specific bytes, and each
 * parsed header is added to featureToMetadata. onComplete resolves the deferred with the collected
 * map, and onError resolves it exceptionally. An entry that fails to parse or has no header bytes
 * is logged and skipped rather than failing the transfer.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.io.format.settings.AccessorySettingHeaderV1
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import kotlinx.coroutines.CompletableDeferred
import java.io.ByteArrayInputStream
import java.io.IOException

/**
 * A [BulkDataManifestCallback] that collects bulk data entries representing [SettingMetadataV1]
 * objects into a map from [SettingFeatureV1] to [SettingMetadataV1].
 *
 * This callback completes [incomingManifestDeferred] when [onComplete] is called. If any error was
 * reported during the transaction (via [onError]), it completes [incomingManifestDeferred]
 * exceptionally.
 */
internal class AllSettingMetadataManifestCallback(
    private val incomingManifestDeferred: CompletableDeferred<Map<SettingFeatureV1, SettingMetadataV1>>,
    private val interactor: AccessorySettingsBulkDataInteractor
) : BulkDataOrchestrator.BulkDataManifestCallback {
    /**
     * Created on the first successfully parsed header, so it stays null when nothing usable
     * arrived; a repeated feature replaces its earlier metadata, so the last entry for a feature
     * wins.
     */
    private var featureToMetadata: MutableMap<SettingFeatureV1, SettingMetadataV1>? = null

    override fun onManifestEntryReceived(
        dataName: DataIdentifier,
        entrySizeBytes: Int,
        index: Int,
        count: Int,
        categorySpecificData: CategorySpecificData?
    ) {
        interactor.logger.debug("Received manifest entry with index [$index], count [$count]")
        if (categorySpecificData != null) {
            val accessorySettingHeader: AccessorySettingHeaderV1 = try {
                // Expects a varint length prefix followed by the header message; malformed or
                // truncated bytes raise IOException.
                AccessorySettingHeaderV1.parseDelimitedFrom(ByteArrayInputStream(categorySpecificData.bytes))
            } catch (e: IOException) {
                interactor.logger.error("Failed to parse categorySpecificData", e)
                // Drops only this entry; the transfer goes on, and onComplete still resolves with
                // whatever other entries parsed.
                return
            }
            interactor.logger.debug("Received manifest entry for feature [${accessorySettingHeader.feature}]")
            // Copies the mutable property to a local so the null check smart-casts.
            val featureToMetadata = featureToMetadata
            if (featureToMetadata != null) {
                featureToMetadata[accessorySettingHeader.feature] = accessorySettingHeader.metadata
            } else {
                this.featureToMetadata =
                    mutableMapOf(accessorySettingHeader.feature to accessorySettingHeader.metadata)
            }
        } else {
            interactor.logger.error("Received manifest entry with no category specific data")
        }
    }

    /**
     * Wraps the transport error as the cause of an AccessoryResponseException, so the awaiting
     * caller receives a settings exception and any partly collected map is discarded.
     */
    override fun onError(exception: BulkDataException) {
        incomingManifestDeferred.completeExceptionally(
            AccessorySettingsException.AccessoryResponseException(
                "Accessory ${accessoryRedactedName()} returned error when getting incoming manifest",
                exception
            )
        )
    }

    /**
     * With a CompletableDeferred, only the first completion takes effect, so if onError already
     * failed the deferred, the complete calls below return false and change nothing.
     */
    override fun onComplete() {
        featureToMetadata?.let {
            interactor.logger.debug("Received all ${it.size} manifest entries!")
            incomingManifestDeferred.complete(it)
        } ?: run {
            interactor.logger.debug("Received no manifest entries!")
            // An empty manifest counts as a valid, empty result here, whereas
            // SettingMetadataManifestCallback fails when it finds nothing.
            incomingManifestDeferred.complete(emptyMap())
        }
    }
}
