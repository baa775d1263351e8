/*
 * Sends a prepared outgoing manifest for a setting to an accessory, then suspends until the
 * bulk-data layer reports that the send finished or failed. The caller builds the manifest
 * entries; the setting itself only labels the metrics call and the log message. Callback outcomes
 * reach the coroutine through a CompletableDeferred.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.wellness.connectivity.settings.AccessorySettingsException.AccessoryResponseException
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.io.format.settings.data.Setting
import com.google.common.collect.ImmutableMap
import kotlinx.coroutines.CompletableDeferred

internal suspend fun AccessorySettingsBulkDataInteractor.sendSetting(
    accessoryIdentifier: String,
    setting: Setting<*>,
    manifestEntries: ImmutableMap<DataIdentifier, CategorySpecificData>
) = metrics.featuredDecorate("sendSetting", setting.settingFeature) {
    // Completed with Unit by onComplete or with an exception by onError, so the await at the end
    // either returns or throws.
    val sendOutgoingManifestDeferred = CompletableDeferred<Unit>()
    // The entries are passed on unchanged, and since the map is immutable, neither this function
    // nor the API can alter what the caller built.
    connectivityBulkDataCapabilityApi.sendOutgoingManifest(
        accessoryIdentifier,
        4,
        manifestEntries,
        object : BulkDataOrchestrator.SendManifestCallback {
            override fun onComplete() {
                logger.debug(
                    "Successfully sent setting for feature [${setting.settingFeature}] to accessory"
                )
                sendOutgoingManifestDeferred.complete(Unit)
            }

            // Failures reach the caller as AccessoryResponseException carrying the redacted
            // accessory name, with the original BulkDataException as its cause.
            override fun onError(e: BulkDataException) {
                sendOutgoingManifestDeferred.completeExceptionally(
                    AccessoryResponseException(
                        "Accessory ${accessoryRedactedName()} " +
                                "returned error when sending outgoing manifest",
                        e
                    )
                )
            }
        }
    )
    sendOutgoingManifestDeferred.await()
}
