package com.amazon.wellness.connectivity.kota

import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.protocol.Firmware
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.providers.DeviceConfigurationProvider
import com.amazon.wellness.connectivity.providers.SessionProvider

private const val LOG_TAG = "ConnectivityKotaUpdates"

/**
 * Update request predicate that fails whenever the provided device information yields a
 * session whose device configuration has the needsSetup flag as true.
 *
 * NOTE: this predicate also fails if no session, or no device configuration, can be provided from
 * the device information being tested, or if an error is encountered while obtaining them.
 *
 * @param logger Logger used to report the predicate results and errors.
 */
class NeedsSetupUpdateRequestPredicate(
    private val sessionProvider: SessionProvider,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    private val logger: Logger
) : UpdateRequestPredicate {

    /**
     * Provides result of the predicate test given the provided device information.
     *
     * @param deviceInformation Device information to test against.
     * @param firmwareInformation Firmware information to test against.
     * @return `true` if the provided device information yields a session with a device config
     * whose needsSetup flag is false. Otherwise, the predicate fails and returns false.
     */
    override suspend fun isSatisfied(
        deviceInformation: Device.DeviceInformation,
        firmwareInformation: Firmware.FirmwareInformation?,
        oobeOtaAllowed: Boolean
    ): Boolean {
        // Shared prefix for every error log below, so each failure reason reads as a suffix of the
        // same message.
        val logMessage = "Update request predicate for needsSetup flag encountered an error"
        try {
            val session = sessionProvider.getSession(deviceInformation)
            if (session == null) {
                logger.error(LOG_TAG, "$logMessage: No session provided for device information!")
                // A missing session fails closed: without it the needsSetup flag cannot be
                // checked.
                return false
            }

            val deviceConfig = deviceConfigurationProvider.getDeviceConfiguration(session)
            if (deviceConfig == null) {
                logger.error(
                    LOG_TAG,
                    "$logMessage: No device configuration provided for session!"
                )
                // A missing device configuration also fails closed rather than assuming setup is
                // done.
                return false
            }

            // Only a configuration with needsSetup false satisfies the predicate; a true flag is
            // logged at info level, not as an error.
            return if (deviceConfig.needsSetup) {
                logger.info(
                    LOG_TAG,
                    "Update request predicate for needsSetup flag failed"
                )
                false
            } else {
                logger.info(
                    LOG_TAG,
                    "Update request predicate for needsSetup flag passed"
                )
                true
            }
        } catch (e: Throwable) {
            // Any exception from either provider, including cancellation of this suspend call, is
            // swallowed here and treated as a failed predicate, so an update is never allowed on
            // error.
            logger.error(LOG_TAG, logMessage, e)
            return false
        }
    }
}
