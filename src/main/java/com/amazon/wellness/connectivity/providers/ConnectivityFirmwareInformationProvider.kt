/*
 * Fetches the accessory's firmware information by running the repository query through
 * subscribeOnContextSingle on the given coroutine context, by default the main dispatcher.
 */
package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Firmware.FirmwareInformation
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class ConnectivityFirmwareInformationProvider(
    private val coroutineContext: CoroutineContext = Dispatchers.Main
) : FirmwareInformationProvider {

    override suspend fun getFirmwareInformation(session: AccessorySession): FirmwareInformation =
        subscribeOnContextSingle(coroutineContext) {
            // A reply slower than 15 seconds fails the Single with a timeout error instead of
            // suspending indefinitely.
            session.firmwareRepository.queryInformation().timeout(15L, TimeUnit.SECONDS)
        }
}
