package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val LOG_TAG = "ConnectivityListener"
private const val LOG_SCOPE_PREFIX = "DeviceConfiguration"

/**
 * This class provides a central point for receiving connectivity events and dispatching them to
 * other objects for further handling.
 */
internal class DelegatingDeviceConfigurationEventListener(
    private val accessory: Accessory,
    private val delegates: List<DeviceConfigurationEventListener>,
    logger: Logger,
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) {

    private val scopedLogger = ScopedLogger(logger, LOG_TAG, LOG_SCOPE_PREFIX)

    /**
     * Returns as soon as every delegate's coroutine is launched, so it never waits for delegates
     * to finish. Because each configuration gets separate coroutines, one delegate may handle two
     * configurations out of order.
     */
    fun onNext(deviceConfiguration: DeviceConfiguration) {
        scopedLogger.info("Received device configuration from ${accessory.name}")
        delegates.forEach {
            // Account for the possibility that another listener may be blocked. We don't want this
            // block to affect other listeners.
            GlobalScope.launch(backgroundCoroutineContext) {
                it.onNext(deviceConfiguration, accessory)
            }
        }
    }

    /**
     * As with onNext, errors are handed off without waiting, each delegate in its own coroutine.
     */
    fun onError(error: Throwable) {
        scopedLogger.error("Error in device configuration listener for ${accessory.name}", error)
        delegates.forEach {
            // Account for the possibility that another listener may be blocked. We don't want this
            // block to affect other listeners.
            GlobalScope.launch(backgroundCoroutineContext) {
                it.onError(error)
            }
        }
    }

}

/**
 * This subscriber listens to device configuration from a SDK AccessorySession.
 */
class DeviceConfigurationSubscriber(
    private val additionalListeners: List<DeviceConfigurationEventListener>,
    private val logger: Logger
) : Subscriber {

    private val scopedLogger = ScopedLogger(logger, LOG_TAG, LOG_SCOPE_PREFIX)

    override fun onSubscribe(
        accessory: Accessory,
        session: AccessorySession
    ): () -> Unit {
        // A new delegating listener is created for each subscription, so delegates always receive
        // the accessory whose session produced the configuration.
        val delegatingDeviceConfigurationEventListener =
            DelegatingDeviceConfigurationEventListener(accessory, additionalListeners, logger)

        val disposable = session.deviceRepositoryV2.queryDeviceConfiguration()
            .subscribe(
                delegatingDeviceConfigurationEventListener::onNext,
                delegatingDeviceConfigurationEventListener::onError
            )
        scopedLogger.info("Subscribed to device configuration from ${accessory.name}")

        // Disposing stops new events, but coroutines already launched in GlobalScope still run
        // afterwards.
        return {
            disposable.dispose()
            scopedLogger.info("Unsubscribed to device configuration from ${accessory.name}")
        }
    }
}
