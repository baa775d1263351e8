/*
 * Subscribes to an accessory session's device-information stream and passes each update to the
 * caller's extra listeners plus one that emits it as an event. The returned function ends the
 * subscription.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.reactNative.EventEmitter

class DeviceInfoSubscriber(
  private val eventEmitter: EventEmitter,
  private val logger: Logger,
  private val additionalListeners: List<DeviceInformationEventListener>,
) : Subscriber {

  private val scopedLogger = ScopedLogger(logger, "ConnectivityListener", "DeviceInfo")

  override fun onSubscribe(
    accessory: Accessory,
    session: AccessorySession
  ): () -> Unit {
    val listener = EventEmittingDeviceInformationEventListener(accessory, eventEmitter)
    // The emitting listener is appended last, so the additional listeners come before it in the
    // delegate list.
    val delegatingListener =
      DelegatingDeviceInformationEventListener(
        accessory = accessory,
        logger = logger,
        delegates = additionalListeners + listener
      )
    val disposable =
      session.deviceRepositoryV2
        .queryDeviceInformationSet()
        .subscribe(delegatingListener::onNext, delegatingListener::onError)
    scopedLogger.info("Subscribed to device information from ${accessory.name}")
    // Callers must invoke this function to dispose the stream subscription; nothing else here
    // disposes it.
    return {
      disposable.dispose()
      scopedLogger.info("Unsubscribed to device information from ${accessory.name}")
    }
  }
}
