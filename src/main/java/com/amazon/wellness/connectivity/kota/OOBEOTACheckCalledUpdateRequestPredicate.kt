/*
 * Allows a KoTA update request once device setup is done, or earlier when the caller permits an
 * OOBE OTA. It looks up the session for the device, then that session's device configuration, and
 * reads its needsSetup flag. A missing session, a missing configuration or any thrown error
 * rejects the request and logs an error.
 */
package com.amazon.wellness.connectivity.kota

import com.amazon.alexa.accessory.protocol.Device.DeviceInformation
import com.amazon.alexa.accessory.protocol.Firmware.FirmwareInformation
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.providers.DeviceConfigurationProvider
import com.amazon.wellness.connectivity.providers.SessionProvider

private const val LOG_TAG = "ConnectivityKotaUpdates"

/**
 * This predicate determines whether Koravel setup has completed. If an OOBE OTA is allowed, then
 * KoTA doesn't wait until setup is completed.
 */
class OOBEOTACheckCalledUpdateRequestPredicate(
    private val sessionProvider: SessionProvider,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    private val logger: Logger
) : UpdateRequestPredicate {
    override suspend fun isSatisfied(
        deviceInformation: DeviceInformation,
        firmwareInformation: FirmwareInformation?,
        oobeOtaAllowed: Boolean
    ): Boolean {
        // The three error logs share this prefix so they read alike.
        val errorMessage =
            "Update request predicate for needsSetup flag encountered an error"

        return try {
            // Each return inside these let lambdas exits isSatisfied itself. The ?: run fallbacks
            // therefore run only when a lookup gave null.
            sessionProvider.getSession(deviceInformation)?.let { session ->
                deviceConfigurationProvider.getDeviceConfiguration(session)?.let { config ->
                    if (!config.needsSetup) {
                        logger.info(
                            LOG_TAG,
                            "Update request predicate for needsSetup flag passed"
                        )
                        return true
                    }

                    // This is reached only while setup is still pending, so the oobeOtaAllowed
                    // flag alone decides.
                    if (oobeOtaAllowed) {
                        logger.info(
                            LOG_TAG,
                            "Update request predicate for oobeOtaAllowed flag passed"
                        )

                        return true
                    }

                    logger.info(
                        LOG_TAG,
                        "Update request predicate for OOBE OTA check called failed"
                    )
                    return false
                } ?: run {
                    logger.error(
                        LOG_TAG,
                        "$errorMessage: No device configuration provided for session!"
                    )
                    return false
                }
            } ?: run {
                logger.error(
                    LOG_TAG,
                    "$errorMessage: No session provided for device information!"
                )
                return false
            }
        } catch (error: Throwable) {
            // An exception from either provider lookup yields false, so a failed lookup never lets
            // the update through.
            logger.error(LOG_TAG, errorMessage, error)
            return false
        }
    }
}
