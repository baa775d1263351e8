/*
 * Handles firmware update status updates for one accessory. Each status is logged, mapped to a
 * concordance event for the device-update operation, counted in firmware-update metrics when it
 * ends, and then emitted as an event. Completed maps to COMPLETE with a SUCCESS counter.
 * Completion with an accessory error code records that code, mapping BUSY to COMPLETE and any
 * other code to ERROR. Any other error records NON_ACCESSORY_ERROR and ERROR, and in-progress maps
 * to ACTIVE. Errors from the stream itself are only logged.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.internal.util.MetricsUtils
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.repositories.firmware.FirmwareUpdateStatus
import com.amazon.alexa.accessory.streams.control.ControlStreamResponseError
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.metrics.concordance.ConcordanceEvent
import com.amazon.wellness.connectivity.metrics.concordance.ConcordanceOperation
import com.amazon.wellness.connectivity.metrics.concordance.ConnectivityConcordanceMonitor
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.UpdateStatus
import com.amazon.wellness.connectivity.reactNative.context
import com.amazon.wellness.connectivity.reactNative.toAccessoryId

private const val LOG_TAG = "ConnectivityListener"

class FirmwareUpdateStatusEventListener(
  private val accessory: Accessory,
  private val connectivityConcordanceMonitor: ConnectivityConcordanceMonitor,
  private val eventEmitter: EventEmitter,
  private val metricsRecorder: MetricsRecorder,
  private val logger: Logger,
) {

  fun onNext(firmwareUpdateStatus: FirmwareUpdateStatus) {
    logger.info(
      LOG_TAG,
      "Received firmware update status event from ${accessory.name}: $firmwareUpdateStatus"
    )

    // Branches are checked in order and only the first match runs; a status that matches none
    // posts no concordance event but is still emitted below.
    when {
      firmwareUpdateStatus.isCompleted() -> {
        recordFirmwareUpdateStatusMetricForAccessoryResponse(Common.ErrorCode.SUCCESS)
        connectivityConcordanceMonitor.postConcordanceEvent(
          ConcordanceOperation.DEVICE_UPDATE,
          ConcordanceEvent.COMPLETE
        )
      }
      firmwareUpdateStatus.isCompletedWithError() -> {
        when (val cause = firmwareUpdateStatus.cause) {
          is ControlStreamResponseError -> {
            recordFirmwareUpdateStatusMetricForAccessoryResponse(cause.errorCode)
            when (cause.errorCode) {
              // BUSY is reported to the concordance monitor as COMPLETE rather than ERROR, though
              // its error-code counter is still recorded above.
              Common.ErrorCode.BUSY ->
                connectivityConcordanceMonitor.postConcordanceEvent(
                  ConcordanceOperation.DEVICE_UPDATE,
                  ConcordanceEvent.COMPLETE
                )
              else ->
                connectivityConcordanceMonitor.postConcordanceEvent(
                  ConcordanceOperation.DEVICE_UPDATE,
                  ConcordanceEvent.ERROR
                )
            }
          }
          else -> {
            recordFirmwareUpdateStatusMetricForNonAccessoryResponse(cause)
            connectivityConcordanceMonitor.postConcordanceEvent(
              ConcordanceOperation.DEVICE_UPDATE,
              ConcordanceEvent.ERROR
            )
          }
        }
      }
      firmwareUpdateStatus.isInProgress() -> {
        connectivityConcordanceMonitor.postConcordanceEvent(
          ConcordanceOperation.DEVICE_UPDATE,
          ConcordanceEvent.ACTIVE
        )
      }
    }
    // The event is emitted for every status, after any metric and concordance work.
    eventEmitter.emit(
      FirmwareUpdateStatusEventContext(
        payloadValue = firmwareUpdateStatus.context(),
        accessory = accessory.toAccessoryId()
      )
    )
  }

  fun onError(error: Throwable) {
    logger.error(LOG_TAG, "Error in firmware update status event listener for ${accessory.name}", error)
  }

  private fun recordFirmwareUpdateStatusMetricForAccessoryResponse(errorCode: Common.ErrorCode) {
    // One counter is recorded for every name in metricNames: 1.0 for the name equal to the error
    // code and 0.0 for the rest. For example, if the names were SUCCESS, BUSY and
    // NON_ACCESSORY_ERROR, a BUSY code would record 0, 1, 0. A code missing from the list records
    // only zeros.
    FirmwareUpdateStatusEventMetrics.metricNames.forEach { metricName ->
      metricsRecorder.recordCounter(
        "FirmwareUpdateStatusEvent",
        "FirmwareUpdate.$metricName",
        if (errorCode.name == metricName) 1.0 else 0.0
      )
    }
  }

  private fun recordFirmwareUpdateStatusMetricForNonAccessoryResponse(error: Throwable) {
    // The metadata holds a name that MetricsUtils builds from the throwable, and it is attached
    // only to the NON_ACCESSORY_ERROR counter; every other counter gets null metadata.
    val metadata = mapOf("NON_ACCESSORY_ERROR" to MetricsUtils.createMetricNameFromThrowable("", error))
    FirmwareUpdateStatusEventMetrics.metricNames.forEach { metricName ->
      metricsRecorder.recordCounter(
        "FirmwareUpdateStatusEvent",
        "FirmwareUpdate.$metricName",
        if (metricName == "NON_ACCESSORY_ERROR") 1.0 else 0.0,
        if (metricName == "NON_ACCESSORY_ERROR") metadata else null
      )
    }
  }

  /**
   * Event envelope; payloadType defaults to the text FirmwareUpdateStatusEvent.
   */
  internal data class FirmwareUpdateStatusEventContext
  internal constructor(
    val payloadType: String? = "FirmwareUpdateStatusEvent",
    val payloadValue: UpdateStatus?,
    val accessory: AccessoryId?
  )
}
