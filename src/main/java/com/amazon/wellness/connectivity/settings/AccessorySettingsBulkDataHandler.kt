/*
 * Answers bulk-data requests from an accessory about settings and forwards the valid ones to an
 * AccessorySettingsBulkDataListener. An incoming-data notification asks for one setting, or for
 * all of them, to be sent to the accessory. An outgoing manifest request asks the app to deliver
 * one setting. Each handler checks the category, decodes a length-delimited protobuf from the
 * request bytes on the IO dispatcher, and answers the orchestrator callback before calling the
 * listener. Listener exceptions are logged and never reach the orchestrator.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataHandler
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.io.format.settings.SettingDataIdentifierV1
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingManifestOptionsV1
import com.google.protobuf.InvalidProtocolBufferException

import java.io.ByteArrayInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AccessorySettingsBulkDataHandler(
    val accessorySettingsBulkDataListener: AccessorySettingsBulkDataListener,
    coreLogger: Logger
): ConnectivityBulkDataHandler {
    /**
     * Log lines from this class use the "AccSettingsHandler" scope. The accessory is logged only
     * through accessoryRedactedName(), never as the raw accessoryId.
     */
    private val logger = ScopedLogger(coreLogger, "AccSettingsHandler", "")

    /**
     * Only logs. The class keeps no per-accessory state, so register and deregister calls can come
     * in any order.
     */
    override suspend fun handleRegisterApiRequest(accessoryId: String) {
        logger.debug("Handling register API request for accessory ${accessoryRedactedName()}")
        // No-op
    }

    override suspend fun handleDeregisterApiRequest(accessoryId: String) {
        logger.debug("Handling deregister API request for accessory ${accessoryRedactedName()}")
        // No-op
    }

    override suspend fun handleIncomingDataAvailableNotification(
        accessoryId: String,
        category: Int,
        dataIdentifier: DataIdentifier,
        callback: BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback
    ) {
        logger.debug("Handling incoming data available notification for accessory ${accessoryRedactedName()}")

        // Only category 4 is handled. Any other category gets UNSUPPORTED, and the listener is not
        // called.
        if (4 != category) {
            logger.error("Category [$category] is not supported by this bulk data handler")
            callback.sendErrorResponse(Common.ErrorCode.UNSUPPORTED)
            return
        }

        // Extract identifier for any setting to request, if present
        val identifier = dataIdentifier?.bytes?.takeIf { it.isNotEmpty() }
        // A null or zero-length identifier means no single setting was named, so the accessory
        // gets a full settings sync instead.
        if (identifier == null) {
            // No specific setting was identified, so request all of them instead
            callback.sendSuccessResponse()

            // The success response has already been sent. A failure here is only logged, and the
            // orchestrator still sees success.
            try {
                accessorySettingsBulkDataListener.handleRequestToSyncSettings(accessoryId)
            } catch (exception: Exception) {
                logger.error("Encountered error when handling request to sync settings", exception)
            }
            return
        }
        // parseDelimitedFrom reads a varint length prefix, then exactly that many message bytes.
        // Malformed bytes make the result null, which the when below treats like an unknown
        // feature.
        val settingFeatureToRequest = withContext(Dispatchers.IO) {
            try {
                SettingDataIdentifierV1
                    .parseDelimitedFrom(ByteArrayInputStream(identifier))
                    .featureV1
            } catch (exception: InvalidProtocolBufferException) {
                logger.error("Failed to parse identifier", exception)
                null
            }
        }
        // A feature number that the generated enum lacks becomes UNRECOGNIZED. Like UNKNOWN and a
        // failed parse, it gets NOT_FOUND, and the listener is not called.
        when (settingFeatureToRequest) {
            null, SettingFeatureV1.UNKNOWN, SettingFeatureV1.UNRECOGNIZED -> {
                logger.error("Ignoring request to receive setting for unknown/unrecognized setting feature")

                callback.sendErrorResponse(Common.ErrorCode.NOT_FOUND)
            }
            else -> {
                // We know what setting to request specifically
                callback.sendSuccessResponse()

                try {
                    // The listener runs after the success response, so its work cannot change what
                    // the accessory was told.
                    accessorySettingsBulkDataListener.handleRequestToReceiveSetting(accessoryId, settingFeatureToRequest)
                } catch (exception: Exception) {
                    logger.error("Encountered error when handling request to receive setting", exception)
                }
            }
        }
    }

    override suspend fun handleOutgoingManifestRequest(
        accessoryId: String,
        category: Int,
        manifestOptions: ManifestOptions,
        callback: BulkDataOrchestrator.OnRequestManifestCallback
    ) {
        logger.debug("Handling outgoing manifest request for accessory ${accessoryRedactedName()}")

        // This is the same category gate as for incoming notifications: anything but 4 is rejected
        // as UNSUPPORTED.
        if (4 != category) {
            logger.error("Category [$category] is not supported by this bulk data handler")
            callback.sendErrorResponse(Common.ErrorCode.UNSUPPORTED)
            return
        }

        // A null manifestOptions skips parsing and yields null. parseDelimitedFrom returns null
        // when the stream is already at its end, so empty option bytes also yield null through the
        // safe call.
        val settingFeatureToDeliver = manifestOptions?.let { options ->
            withContext(Dispatchers.IO) {
                try {
                    SettingManifestOptionsV1
                        .parseDelimitedFrom(ByteArrayInputStream(options.bytes))
                        ?.featureV1
                } catch (exception: InvalidProtocolBufferException) {
                    logger.error("Failed to parse manifest_options", exception)
                    null
                }
            }
        }
        // Missing options, empty bytes, bad bytes, UNKNOWN and UNRECOGNIZED all lead to NOT_FOUND,
        // and nothing is delivered.
        when (settingFeatureToDeliver) {
            null, SettingFeatureV1.UNKNOWN, SettingFeatureV1.UNRECOGNIZED -> {
                logger.error("No setting feature found in manifest_options, not delivering any settings")

                callback.sendErrorResponse(Common.ErrorCode.NOT_FOUND)
            }
            else -> {
                callback.sendSuccessResponse()

                try {
                    // Delivery starts only after success has been reported. Exceptions are caught
                    // here, so a failed delivery leaves that success response standing.
                    accessorySettingsBulkDataListener.handleRequestForSetting(accessoryId, settingFeatureToDeliver)
                } catch (exception: Exception) {
                    logger.error("Encountered error when handling request for setting", exception)
                }
            }
        }
    }
}
