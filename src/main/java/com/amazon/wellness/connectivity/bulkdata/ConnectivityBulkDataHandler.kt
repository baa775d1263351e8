/*
 * Suspending callbacks that a per-category handler implements. Each of the two request methods
 * receives an SDK callback, through which the device's request is answered with success or an
 * error code.
 */
package com.amazon.wellness.connectivity.bulkdata

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions

interface ConnectivityBulkDataHandler {
    suspend fun handleRegisterApiRequest(accessoryId: String)

    suspend fun handleIncomingDataAvailableNotification(
        accessoryId: String,
        category: Int,
        dataIdentifier: DataIdentifier,
        callback: BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback
    )

    /**
     * manifestOptions is non-null here, unlike the optional manifestOptions of
     * getIncomingManifest.
     */
    suspend fun handleOutgoingManifestRequest(
        accessoryId: String,
        category: Int,
        manifestOptions: ManifestOptions,
        callback: BulkDataOrchestrator.OnRequestManifestCallback
    )

    suspend fun handleDeregisterApiRequest(accessoryId: String)
}
