/*
 * Defines the app-facing bulk data operations: four calls aimed at one device by accessory id and
 * category, each reporting back through the SDK callback passed in, plus per-category handler
 * registration.
 */
package com.amazon.wellness.connectivity.bulkdata

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession
import com.google.common.collect.ImmutableMap

interface ConnectivityBulkDataCapabilityApi {
    /**
     * Declared to throw AccessoryNotRegistered for Java callers. manifestOptions may be omitted
     * and then defaults to null.
     */
    @Throws(ConnectivityBulkDataApiError.AccessoryNotRegistered::class)
    suspend fun getIncomingManifest(
        accessoryId: String,
        category: Int,
        manifestOptions: ManifestOptions? = null,
        callback: BulkDataOrchestrator.BulkDataManifestCallback
    )

    /**
     * dataIdentifier may be left out and is then null.
     */
    @Throws(ConnectivityBulkDataApiError.AccessoryNotRegistered::class)
    suspend fun notifyOutgoingDataAvailable(
        accessoryId: String,
        category: Int,
        dataIdentifier: DataIdentifier? = null,
        callback: BulkDataOrchestrator.NotifyDataAvailableCallback
    )

    /**
     * The manifest entries are an immutable Guava map from each data identifier to its
     * category-specific data.
     */
    @Throws(ConnectivityBulkDataApiError.AccessoryNotRegistered::class)
    suspend fun sendOutgoingManifest(
        accessoryId: String,
        category: Int,
        manifestEntries: ImmutableMap<DataIdentifier, CategorySpecificData>,
        callback: BulkDataOrchestrator.SendManifestCallback
    )

    /**
     * Takes a starting block index and four separate session callbacks, all of them required.
     */
    @Throws(ConnectivityBulkDataApiError.AccessoryNotRegistered::class)
    suspend fun startIncomingBulkDataSession(
        accessoryId: String,
        dataIdentifier: DataIdentifier,
        category: Int,
        blockStartIndex: Int,
        blockReceivedCallback: BulkDataSession.BlockReceivedCallback,
        sessionStartCallback: BulkDataSession.SessionStartCallback,
        sessionCompleteCallback: BulkDataSession.SessionCompleteCallback,
        sessionAbortCallback: BulkDataSession.SessionAbortCallback
    )

    /**
     * May throw InvalidCategory or HandlerAlreadyRegistered. The suspend function it returns is
     * kept by the caller and invoked later.
     */
    @Throws(
        ConnectivityBulkDataApiError.InvalidCategory::class,
        ConnectivityBulkDataApiError.HandlerAlreadyRegistered::class
    )
    suspend fun register(
        category: Int,
        connectivityBulkDataHandler: ConnectivityBulkDataHandler
    ): suspend () -> Unit
}
