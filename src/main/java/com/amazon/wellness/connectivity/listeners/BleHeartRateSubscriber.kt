/*
 * Turns two accessory state values into emitted events. onSubscribe reads the state repository
 * from the session and starts two queries: one for the broadcast-enabled flag and one for the
 * paired-device count. Each state that arrives is wrapped in a typed event context that carries
 * the accessory id, then passed to the event emitter. The lambda it returns disposes both
 * subscriptions, and events keep flowing until a caller invokes it.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.alexa.accessory.repositories.state.StateRepository
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import io.reactivex.rxjava3.disposables.Disposable

class BleHeartRateSubscriber(
    private val eventEmitter: EventEmitter,
    private val logger: Logger
) : Subscriber {
    /**
     * Logs subscribe and unsubscribe lifecycle messages. Received states and errors go through the
     * plain logger with LOG_TAG_BLE_HEART_RATE_SUBSCRIBER instead.
     */
    private val scopedLogger = ScopedLogger(logger, "ConnectivityListener", "BleHeartRateSharing")

    // region Events

    data class BleHeartRateBroadcastEnabledState(
        val enabled: Boolean,
    )

    /**
     * payloadType defaults to the event type constant, so the code that builds this object only
     * supplies the payload and the accessory.
     */
    data class BleHeartRateBroadcastEnabledStateEventContext(
        val payloadType: String = BLE_BROADCAST_ENABLED_STATE_EVENT_TYPE,
        val payloadValue: BleHeartRateBroadcastEnabledState,
        val accessory: AccessoryId
    )

    /**
     * payloadValue is the raw count from state.integer, so a count of 2 is emitted as payloadValue
     * 2 with no wrapper object.
     */
    data class BleHeartRateSharingPairedDevicesStateEventContext(
        val payloadType: String = BLE_HEART_RATE_PAIRED_DEVICES_STATE_EVENT_TYPE,
        val payloadValue: Int,
        val accessory: AccessoryId
    )

    // endregion
    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        // Both queries read from this one repository, so both depend on the session that supplied
        // it.
        val stateRepository = session.stateRepository
        // subscribe to ble heart rate broadcast state
        val bleBroadcastEnabledStateDisposable = subscribeToBroadcastEnabled(accessory, stateRepository)
        // subscribe to ble heart rate sharing paired devices state
        val bleHeartRateSharingPairedDevicesStateDisposable = subscribeToNumberOfPairedDevices(accessory, stateRepository)

        // This lambda is the unsubscribe handle. It disposes the broadcast subscription first,
        // then the paired-device one. The ?. skips a null disposable, but each log line runs
        // either way.
        return {
            bleBroadcastEnabledStateDisposable?.dispose()
            scopedLogger.info("Unsubscribed to BleBroadcastEnabled state from ${accessory.name}")

            bleHeartRateSharingPairedDevicesStateDisposable?.dispose()
            scopedLogger.info("Unsubscribed to BleHeartRateSharingPairedDevices state from ${accessory.name}")
        }
    }

    private fun subscribeToNumberOfPairedDevices(accessory: Accessory, stateRepository: StateRepository): Disposable? {
        // Every state the stream delivers produces one emitted event. The error callback only
        // logs; by the RxJava contract an error ends the stream, so no more events arrive for this
        // accessory until the caller subscribes again.
        return stateRepository.query(StateFeature.from(BLE_HEART_RATE_SHARING_PAIRED_DEVICES))
            .subscribe({ state ->
                logger.info(LOG_TAG_BLE_HEART_RATE_SUBSCRIBER, "Received BleHeartRateSharingPairedDevices state from ${accessory.name}")
                eventEmitter.emit(
                    BleHeartRateSharingPairedDevicesStateEventContext(
                        payloadValue = state.integer,
                        accessory = accessory.toAccessoryId())
                )
            }, { error ->
                logger.error(LOG_TAG_BLE_HEART_RATE_SUBSCRIBER, "Error in BleHeartRateSharingPairedDevices state listener for ${accessory.name}", error)
            }).also {
                // also runs once, right after subscribe returns. It records that the subscription
                // exists, not that a state arrived.
                scopedLogger.info("Subscribed to BleHeartRateSharingPairedDevices state from ${accessory.name}")
            }
    }

    private fun subscribeToBroadcastEnabled(accessory: Accessory, stateRepository: StateRepository): Disposable? {
        // state.boolean is wrapped in BleHeartRateBroadcastEnabledState, so the emitted payload is
        // an object with an enabled field rather than a bare boolean.
        return stateRepository.query(StateFeature.from(BLE_HEART_RATE_BROADCAST_ENABLED))
            .subscribe({ state ->
                logger.info(LOG_TAG_BLE_HEART_RATE_SUBSCRIBER, "Received BleHeartRateBroadcastEnabled state from ${accessory.name}")
                eventEmitter.emit(
                    BleHeartRateBroadcastEnabledStateEventContext(
                        payloadValue = BleHeartRateBroadcastEnabledState(enabled = state.boolean),
                        accessory = accessory.toAccessoryId())
                )
            }, { error ->
                logger.error(LOG_TAG_BLE_HEART_RATE_SUBSCRIBER, "Error in Ble HeartRate Broadcast Enabled state listener for ${accessory.name}", error)
            }).also {
                scopedLogger.info("Subscribed to BleBroadcastEnabled state from ${accessory.name}")
            }
    }
}
