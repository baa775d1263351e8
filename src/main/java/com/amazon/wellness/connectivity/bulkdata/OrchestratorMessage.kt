/*
 * Defines the fixed set of request messages that callers use to reach the orchestrator's state,
 * each carrying a CompletableDeferred ack typed by what that request returns. Nine of the twelve
 * kinds take a Unit ack, which only signals completion. RegisterHandler returns a suspend
 * function, and the two Get queries return maps. Requests started from this side name the
 * accessory by a String id, while events from the capability layer carry the BulkDataCapabilityApi
 * instance itself. Messages that also hold a library callback keep it apart from the ack, so
 * completing one does not invoke the other.
 */
package com.amazon.wellness.connectivity.bulkdata

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.BulkDataCapabilityApi
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.BulkDataManifestCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.NotifyDataAvailableCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.OnRequestManifestCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator.SendManifestCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.BlockReceivedCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.SessionAbortCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.SessionCompleteCallback
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession.SessionStartCallback
import com.google.common.collect.ImmutableMap

import kotlinx.coroutines.CompletableDeferred

/**
 * Commands for the orchestrator, each carrying a CompletableDeferred ack that the sender awaits
 * for the result. Being sealed, these are the only message kinds; ConnectivityBulkDataOrchestrator
 * builds them and OrchestratorState handles them.
 */
internal sealed class OrchestratorMessage {
    /**
     * The ack resolves to a suspend () -> Unit rather than Unit, so the registering caller gets
     * back a function it must call later from a coroutine.
     */
    data class RegisterHandler(
        val category: Int,
        val connectivityBulkDataHandler: ConnectivityBulkDataHandler,
        val ack: CompletableDeferred<suspend () -> Unit>
    ) : OrchestratorMessage()

    data class DeregisterHandler(val category: Int, val ack: CompletableDeferred<Unit>) :
        OrchestratorMessage()

    /**
     * manifestOptions is nullable here but required in OnReceiveOutgoingManifestRequest, so the
     * handler must accept a request with no options.
     */
    data class GetIncomingManifest(
        val accessoryId: String,
        val category: Int,
        val manifestOptions: ManifestOptions?,
        val callback: BulkDataManifestCallback,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    /**
     * Four separate session callbacks travel with one request, and each must reach the session
     * unchanged for block, start, complete and abort events to be reported.
     */
    data class StartIncomingBulkDataSession(
        val accessoryId: String,
        val dataIdentifier: DataIdentifier,
        val category: Int,
        val blockStartIndex: Int,
        val blockReceivedCallback: BlockReceivedCallback,
        val sessionStartCallback: SessionStartCallback,
        val sessionCompleteCallback: SessionCompleteCallback,
        val sessionAbortCallback: SessionAbortCallback,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    /**
     * dataIdentifier is nullable, so the notification may leave the specific data unnamed.
     */
    data class NotifyOutgoingDataAvailable(
        val accessoryId: String,
        val category: Int,
        val dataIdentifier: DataIdentifier?,
        val callback: NotifyDataAvailableCallback,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    /**
     * manifestEntries is a Guava ImmutableMap, so whoever handles the message cannot change the
     * entries the sender built.
     */
    data class SendOutgoingManifest(
        val accessoryId: String,
        val category: Int,
        val manifestEntries: ImmutableMap<DataIdentifier, CategorySpecificData>,
        val callback: SendManifestCallback,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    /**
     * The ack returns the registered handlers keyed by the same Int category used in
     * RegisterHandler and DeregisterHandler.
     */
    data class GetHandlers(val ack: CompletableDeferred<Map<Int, ConnectivityBulkDataHandler>>) :
        OrchestratorMessage()

    data class RegisterApi(
        val bulkDataCapabilityApi: BulkDataCapabilityApi,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    data class DeregisterApi(
        val bulkDataCapabilityApi: BulkDataCapabilityApi,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    /**
     * This is an inbound event, so it identifies its source by the BulkDataCapabilityApi instance
     * and not by an accessory id.
     */
    data class OnNotifyIncomingDataAvailable(
        val bulkDataCapabilityApi: BulkDataCapabilityApi,
        val category: Int,
        val dataIdentifier: DataIdentifier,
        val callback: OnNotifyIncomingDataAvailableCallback,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    data class OnReceiveOutgoingManifestRequest(
        val category: Int,
        val manifestOptions: ManifestOptions,
        val bulkDataCapabilityApi: BulkDataCapabilityApi,
        val callback: OnRequestManifestCallback,
        val ack: CompletableDeferred<Unit>
    ) : OrchestratorMessage()

    /**
     * The ack returns the registered capability APIs keyed by a String.
     */
    data class GetCapabilityApis(val ack: CompletableDeferred<Map<String, BulkDataCapabilityApi>>) :
        OrchestratorMessage()
}
