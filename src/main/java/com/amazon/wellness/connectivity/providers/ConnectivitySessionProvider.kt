package com.amazon.wellness.connectivity.providers

import android.annotation.SuppressLint
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device.DeviceInformation
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * A [SessionProvider] implementation that uses a connected [Accessories] instance to retrieve sessions for accessories and devices
 * @property accessories The connected [Accessories] implementation
 * @property coroutineContext The [CoroutineContext] to use when retrieving sessions
 */
class ConnectivitySessionProvider(
    private val accessories: Accessories,
    private val coroutineContext: CoroutineContext = Dispatchers.Main
) : SessionProvider {

    /**
     * Gets the [AccessorySession] for the specified [accessory]
     * @param accessory The [Accessory] associated with the desired [AccessorySession]
     */
    override suspend fun getSession(accessory: Accessory): AccessorySession {
        // The lookup runs on the given context, which is the main dispatcher unless the caller
        // supplies another.
        return withContext(coroutineContext) {
            accessories.getSession(accessory)
        }
    }

    /**
     * Gets the [AccessorySession] for the device associated with the specified [deviceInformation]
     *
     * Note: The first active session whose device serial number matches is returned, or null if none matches.
     * @param deviceInformation The [DeviceInformation] associated with the desired [AccessorySession]
     */
    @SuppressLint("CheckResult")
    override suspend fun getSession(deviceInformation: DeviceInformation): AccessorySession? {
        for (
            session in accessories
                .activeSessions
        ) {
            // Each session is queried in turn and waited on before the next, so one slow device
            // delays the rest of the scan.
            val response = subscribeOnContextMaybe(coroutineContext) {
                // Only the first emitted set is taken; its first entry stands for the session's
                // device. A device that does not answer within 15 seconds yields no entry.
                session.deviceRepositoryV2.queryDeviceInformationSet()
                    .timeout(15, TimeUnit.SECONDS, Observable.empty())
                    .firstElement()
            }?.firstOrNull()

            // A session whose query yields no entry is skipped rather than treated as a match.
            if (response != null && response.serialNumber == deviceInformation.serialNumber) {
                return session
            }
        }

        // Reached when there are no active sessions or none reports the wanted serial number.
        return null
    }
}
