/*
 * Connects one accessory session's firmware update status stream to a
 * FirmwareUpdateStatusEventListener made for that accessory. Each onSubscribe call builds a
 * listener from the shared monitor, emitter, recorder and logger, then subscribes the listener's
 * onNext and onError to the stream. It returns a Cancel closure that ends only that subscription.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.metrics.concordance.ConnectivityConcordanceMonitor
import com.amazon.wellness.connectivity.reactNative.EventEmitter

/**
 * Observes the firmware update status flowable of an accessory session.
 */
class FirmwareUpdateStatusSubscriber(
    private val connectivityConcordanceMonitor: ConnectivityConcordanceMonitor,
    private val eventEmitter: EventEmitter,
    private val metricsRecorder: MetricsRecorder,
    private val logger: Logger,
) : Subscriber {
    /**
     * All subscribe and unsubscribe logs from this class share one scope.
     */
    private val scopedLogger = ScopedLogger(logger, "ConnectivityListener", "FirmwareUpdate")
    override fun onSubscribe(accessory: Accessory, session: AccessorySession): Cancel {
        val firmwareUpdateStatusEventListener = FirmwareUpdateStatusEventListener(
            accessory = accessory,
            connectivityConcordanceMonitor = connectivityConcordanceMonitor,
            eventEmitter = eventEmitter,
            metricsRecorder = metricsRecorder,
            logger = logger
        )
        // onBackpressureLatest keeps only the newest status while the listener is busy, so
        // intermediate statuses can be dropped instead of queued.
        val disposable = session.firmwareRepository.queryUpdateStatus()
            .onBackpressureLatest()
            .subscribe(firmwareUpdateStatusEventListener::onNext, firmwareUpdateStatusEventListener::onError)

        scopedLogger.info("Subscribed to firmware update status from ${accessory.name}")
        // The closure captures this call's disposable, so cancelling it stops delivery for this
        // accessory alone.
        return {
            disposable.dispose()
            scopedLogger.info("Unsubscribed to firmware update status from ${accessory.name}")
        }
    }
}
