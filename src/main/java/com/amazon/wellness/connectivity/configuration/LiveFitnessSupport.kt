/*
 * Keeps a three-way answer to whether live fitness data is supported, based on whether one boolean
 * key is present in a private SharedPreferences store. onNext writes the key from each non-empty
 * device information set, and supportsLiveFitness reads it back. resetAndClear removes the key and
 * then publishes a LiveFitnessCapabilityInvalidated message. Resets run on logout, on login start,
 * and when the device change channel reports the removal of a device whose type differs from
 * VIENNA_DEVICE_TYPE.
 */
package com.amazon.wellness.connectivity.configuration

import android.content.Context
import android.content.SharedPreferences

import com.amazon.alexa.accessory.protocol.Device.DeviceInformation
import com.amazon.alexa.accessory.protocol.Device.DevicePresence
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.connectivity.LiveFitnessCapabilityInvalidated
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val LIVE_FITNESS_SUPPORT_STRING = "LiveFitnessSupport"

/**
 * UNKNOWN comes from this key being absent, not from a stored false.
 */
const val SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS = "supportsLiveFitnessData"
private const val LOG_TAG = "ConnectivityFitnessData"
private const val VIENNA_DEVICE_TYPE = "A23GSG4SHR37B6"

class LiveFitnessSupport(
    context: Context,
    logger: Logger,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    private val liveFitnessCapabilityInvalidatedChannel: MessageBus.Channel<LiveFitnessCapabilityInvalidated>,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit =
        ::registerAxleLifecycleHandler,
    private val backingStore: SharedPreferences = context.getSharedPreferences(LIVE_FITNESS_SUPPORT_STRING, Context.MODE_PRIVATE)
) : DeviceInformationEventListener, LifecycleHandler {
    private val logger: ScopedLogger = ScopedLogger(logger, LOG_TAG, LIVE_FITNESS_SUPPORT_STRING)

    init {
        lifecycleRegistrationFn(
            context,
            object : LifecycleHandler {
                override suspend fun onLogout(context: Context) {
                    // Account resets pass a null serial number and type, so their invalidation
                    // messages name no device.
                    resetAndClear(null, null)
                }

                override suspend fun onLoginStart(context: Context) {
                    resetAndClear(null, null)
                }
            }
        )

        // This runs in GlobalScope, so it is not cancelled along with any owner of this object.
        GlobalScope.launch {
            // reset the stored status whenever a device other than a Vienna device is removed
            deviceChangeEventChannel.receive {
                if (it.name == DeviceChangeEventName.Remove && it.deviceType != VIENNA_DEVICE_TYPE) {
                    resetAndClear(it.deviceSerialNumber, it.deviceType)
                }
            }
        }
    }

    /**
     * Absent key gives UNKNOWN, stored true gives SUPPORTED, and stored false gives UNSUPPORTED;
     * the default of false in getBoolean is only reached when the key exists.
     */
    fun supportsLiveFitness(): LiveFitnessStatus {
        val value = backingStore.contains(SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS)
        return when (value) {
            true -> {
                if (backingStore.getBoolean(SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS, false)) LiveFitnessStatus.SUPPORTED else LiveFitnessStatus.UNSUPPORTED
            }
            false -> LiveFitnessStatus.UNKNOWN
        }
    }

    override fun onNext(deviceInformationSet: Set<DeviceInformation>) {
        // An empty set leaves the stored value as it was, so an earlier answer or UNKNOWN remains.
        if (deviceInformationSet.isEmpty()) {
            return
        }

        // The return inside forEach exits onNext itself and skips the write of true below; for
        // example, three devices where the second has unknown presence store false.
        deviceInformationSet.forEach {
            // if any device has an unknown presence, save as unsupported and return
            if (it.status.presence == DevicePresence.DEVICE_PRESENCE_UNKNOWN)  {
                backingStore.edit().putBoolean(SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS, false).apply()
                return
            }
        }

        backingStore.edit().putBoolean(SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS, true).apply()
    }

    override fun onError(error: Throwable) {
        // nothing to do here
    }

    /**
     * Nothing is sent when the key is absent, so repeated resets send at most one message until
     * onNext writes the key again.
     */
    suspend fun resetAndClear(deviceSerialNumber: String?, deviceType: String?) {
        if (backingStore.contains(SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS)) {
            logger.info("Reset and Cleared LiveFitnessSupport Shared Prefs Key store.")
            backingStore.edit().remove(SHARED_PREFS_KEY_SUPPORTS_LIVE_FITNESS).apply()
            val message = LiveFitnessCapabilityInvalidated(deviceSerialNumber, deviceType)
            liveFitnessCapabilityInvalidatedChannel.send(message)
        }
    }
}
