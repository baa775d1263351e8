/*
 * Tells an accessory that new data for one setting feature is ready, then suspends until the
 * bulk-data layer reports success or failure. The feature is encoded into a data identifier and
 * passed to notifyOutgoingDataAvailable with a callback. The callback's outcome reaches the
 * suspended coroutine through a CompletableDeferred.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.wellness.connectivity.settings.AccessorySettingsException.AccessoryResponseException
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.io.format.settings.SettingDataIdentifierV1
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CompletableDeferred

internal suspend fun AccessorySettingsBulkDataInteractor.notifySettingChange(
    settingFeature: SettingFeatureV1,
    accessoryIdentifier: String
) = metrics.featuredDecorate("notifySettingChange", settingFeature) {
    // Created before the call so that either callback method can settle it; only the first
    // completion takes effect.
    val notifyDeferred = CompletableDeferred<Unit>()
    // A length-delimited SettingDataIdentifierV1 holding only the feature; these bytes are what
    // identify the setting to the accessory.
    val settingToSendDataIdentifier = ByteArrayOutputStream().use { stream ->
        SettingDataIdentifierV1.newBuilder().setFeatureV1(settingFeature).build().writeDelimitedTo(stream)
        stream.toByteArray()
    }
    connectivityBulkDataCapabilityApi.notifyOutgoingDataAvailable(
        accessoryIdentifier,
        4,
        DataIdentifier(settingToSendDataIdentifier),
        object : BulkDataOrchestrator.NotifyDataAvailableCallback {
            override fun onNotifySuccess() {
                logger.debug("Successfully notified accessory of setting change for feature [$settingFeature]")
                notifyDeferred.complete(Unit)
            }

            // The bulk-data error is wrapped with the redacted accessory name, so await below
            // rethrows it as AccessoryResponseException with the original as its cause.
            override fun onError(e: BulkDataException) {
                notifyDeferred.completeExceptionally(
                    AccessoryResponseException(
                        "Accessory ${accessoryRedactedName()} returned" +
                                " error when notifying outgoing data available",
                        e
                    )
                )
            }
        }
    )
    // Returns Unit after onNotifySuccess, or throws after onError.
    notifyDeferred.await()
}
