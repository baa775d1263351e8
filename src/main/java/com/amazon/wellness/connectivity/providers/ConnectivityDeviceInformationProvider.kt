package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * A [DeviceInformationProvider] implementation that uses the alexa-accessories Connectivity SDK
 * to fetch [Device.DeviceInformation] records from the remote [AccessorySession].
 *
 * @property coroutineContext The [CoroutineContext] on which to subscribe to the
 *  internal query used to fetch [Device.DeviceInformation] data
 */
class ConnectivityDeviceInformationProvider(
    private val coroutineContext: CoroutineContext = Dispatchers.Main
) : DeviceInformationProvider {

    /** @see DeviceInformationProvider.getDeviceInformation */
    override suspend fun getDeviceInformation(
        session: AccessorySession
    ): Device.DeviceInformation? {

        // Query a new device information set from the session.
        return subscribeOnContextMaybe(coroutineContext) {
                // Uses the V2 repository, which returns a whole set of records; only the first
                // element of the stream is awaited, with a 15 second limit.
                session.deviceRepositoryV2
                    .queryDeviceInformationSet()
                    .timeout(15, TimeUnit.SECONDS)
                    .firstElement()
            }
            // Safely take the first record in the set.
            ?.firstOrNull()
    }
}
