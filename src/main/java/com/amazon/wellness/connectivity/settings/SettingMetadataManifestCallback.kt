/*
 * Looks up one setting's metadata in the accessory's manifest and delivers it through a
 * CompletableDeferred. The category-specific bytes of each entry are parsed as a length-delimited
 * AccessorySettingHeaderV1. Only headers whose feature equals settingFeature update metadata,
 * while mismatched, unparsable or empty entries are logged and skipped. onComplete resolves with
 * the stored metadata or fails when none matched, and onError fails with the transport error as
 * the cause.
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
 * A [BulkDataManifestCallback] that collects bulk data entries representing a single
 * [SettingMetadataV1] instance. Upon receiving the setting metadata, it completes
 * [incomingManifestDeferred] with [SettingMetadataV1].
 *
 * Entries whose feature does not match [settingFeature] are ignored. If no matching metadata was
 * received by the time the manifest completes, [incomingManifestDeferred] is completed
 * exceptionally.
 *
 * If any errors occur at the transport layer, this will complete [incomingManifestDeferred]
 * exceptionally.
 */
internal class SettingMetadataManifestCallback(
    private val incomingManifestDeferred: CompletableDeferred<SettingMetadataV1>,
    private val interactor: AccessorySettingsBulkDataInteractor,
    private val settingFeature: SettingFeatureV1
) : BulkDataOrchestrator.BulkDataManifestCallback {
    /**
     * Null until a matching entry arrives; onComplete treats a null value as failure.
     */
    private var metadata: SettingMetadataV1? = null

    override fun onManifestEntryReceived(
        dataName: DataIdentifier,
        entrySizeBytes: Int,
        index: Int,
        count: Int,
        categorySpecificData: CategorySpecificData?
    ) {
        interactor.logger.debug("Received manifest entry with index [$index], count [$count]")
        if (categorySpecificData != null) {
            val accessorySettingHeader: AccessorySettingHeaderV1
            try {
                // Expects a varint length prefix followed by the header message; malformed or
                // truncated bytes raise IOException.
                accessorySettingHeader = AccessorySettingHeaderV1.parseDelimitedFrom(
                    ByteArrayInputStream(categorySpecificData.bytes)
                )
            } catch (e: IOException) {
                interactor.logger.error("Failed to parse categorySpecificData", e)
                // Skips only this entry, so a later matching entry can still supply the metadata.
                return
            }

            // For example, if two entries arrive and only the second matches settingFeature, the
            // first is logged and ignored and the second sets metadata.
            if (accessorySettingHeader.feature != settingFeature) {
                interactor.logger.error(
                    "Received manifest for incorrect setting feature [${accessorySettingHeader.feature}], " +
                        "but expected setting feature [$settingFeature]"
                )

                return
            }

            interactor.logger.debug("Received manifest entry for feature [${accessorySettingHeader.feature}]")
            // The deferred is not completed here, so later entries are still processed, and a
            // second matching entry overwrites this value.
            metadata = accessorySettingHeader.metadata
        } else {
            interactor.logger.error("Received manifest entry with no category specific data")
        }
    }

    /**
     * Wraps the transport error as the cause, so the awaiting caller receives an
     * AccessoryResponseException.
     */
    override fun onError(exception: BulkDataException) {
        incomingManifestDeferred.completeExceptionally(
            AccessorySettingsException.AccessoryResponseException(
                "Accessory ${accessoryRedactedName()} returned error when getting incoming manifest",
                exception
            )
        )
    }

    override fun onComplete() {
        interactor.logger.debug("Completed the incoming manifest request!")

        // Only the first completion of a CompletableDeferred takes effect, so this does nothing
        // when onError has already failed the deferred.
        metadata?.let {
            incomingManifestDeferred.complete(it)
        } ?: run {
            // No entry matched, so the failure is raised without a cause because no transport
            // error occurred.
            incomingManifestDeferred.completeExceptionally(
                AccessorySettingsException.AccessoryResponseException(
                    "Accessory ${accessoryRedactedName()} " +
                        "completed incoming manifest without required setting metadata"
                )
            )
        }
    }
}
