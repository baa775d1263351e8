package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * A [DeviceConfigurationProvider] implementation that uses the alexa-accessories Connectivity SDK
 * to fetch [Device.DeviceConfiguration] information from the remote [AccessorySession].
 *
 * @property coroutineContext The [CoroutineContext] on which to subscribe to the
 *  internal query used to fetch [Device.DeviceConfiguration] data.
 */
class ConnectivityDeviceConfigurationProvider(
    private val coroutineContext: CoroutineContext = Dispatchers.Main
) : DeviceConfigurationProvider {

    /** @see DeviceConfigurationProvider.getDeviceConfiguration */
    override suspend fun getDeviceConfiguration(
        session: AccessorySession
    ): Device.DeviceConfiguration? {
        // Waits at most 15 seconds for the accessory and keeps only the first configuration
        // emitted, so the caller resumes once rather than following later updates.
        return subscribeOnContextMaybe(coroutineContext) {
                // The query is built inside the lambda so it is subscribed on coroutineContext,
                // which defaults to the main dispatcher.
                session.deviceRepository
                    .queryDeviceConfiguration()
                    .timeout(15, TimeUnit.SECONDS)
                    .firstElement()
            }
    }
}
