/*
 * Reacts to an accessory's diagnostics-available notifications. Crash reports and logs are fetched
 * from the device, wrapped with device, battery and firmware details, and enqueued for
 * DiagnosticsDataUploader; sensor data is handed to SensorDataDownloader. The work runs in
 * coroutines launched on GlobalScope with the injected context, so the notification callback
 * returns at once. During a fetch the uploader is paused, and it is restarted in a finally block
 * so its queue processing resumes on every exit path. Crash reports are also emitted as a log
 * event to a registered emitter before they are queued.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.capabilities.diagnostics.DiagnosticsObserver
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass.DiagnosticsType
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.DiagnosticsProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.LogData
import com.amazon.wellness.connectivity.reactNative.context
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val LOG_TAG = "ConnectivityListener"
const val LOG_EVENT_TYPE = "LogEvent"

class DiagnosticsListener(
  private val diagnosticsDataUploader: DiagnosticsDataUploader,
  private val diagnosticsDataUploadQueueContainer: UserBoundQueueContainer<EncodedDiagnosticsLogInfo>,
  private val diagnosticsProvider: DiagnosticsProvider,
  private val deviceInformationProvider: DeviceInformationProvider,
  private val firmwareInformationProvider: FirmwareInformationProvider,
  private val sensorDataDownloader: SensorDataDownloader,
  logger: Logger,
  private val coroutineContext: CoroutineContext = Dispatchers.Default,
  private val currentTimeSupplier: () -> Long = { System.currentTimeMillis() },
) : DiagnosticsObserver {
  // One queued upload entry. The device and firmware fields are captured at enqueue time and
  // travel with the raw bytes through the persistent queue.
  data class EncodedDiagnosticsLogInfo(
    val diagnosticsData: ByteArray,
    val firmwareVersion: String,
    val currentTime: Long,
    val batteryLevel: Int,
    val batteryScale: Int,
    val deviceType: String,
    val serialNumber: String,
    val type: DiagnosticsType,
  )

  // All logging in this class goes through this scoped logger rather than the raw constructor
  // parameter.
  private val logger: PlainLogger = ScopedLogger(logger, "ConnectivityListener", "")

  override fun onDiagnosticsAvailable(session: AccessorySession, type: DiagnosticsType): Boolean {
    /**
     * The Boolean tells the caller whether the type is handled. true is returned as soon as work
     * is launched, before it finishes, and only an unhandled type returns false.
     */
    return when (type) {
      DiagnosticsType.CRASH_REPORT, DiagnosticsType.LOG -> {
        logger.info("Received $type diagnostics available notification from ${session.accessory.name}")
        // GlobalScope ties the work to no lifecycle; coroutineContext defaults to
        // Dispatchers.Default and can be replaced through the constructor.
        GlobalScope.launch(coroutineContext) { initiateDiagnosticsUpload(session, type) }
        true
      }
      DiagnosticsType.SENSOR_DATA -> {
        logger.info(
          "Received $type diagnostics available notification from ${session.accessory.name}, triggering sensor data collection."
        )
        GlobalScope.launch(coroutineContext) {
          handleSensorData(session)
        }
        true
      }
      else -> {
        logger.error(
          "Unable to handle $type diagnostics available notification from ${session.accessory.name}"
        )
        return false
      }
    }
  }

  // Returns the string produced by the downloader's initiate; the call from onDiagnosticsAvailable
  // discards it.
  suspend fun handleSensorData(session: AccessorySession): String {
    return sensorDataDownloader.initiate(session)
  }

  suspend fun initiateDiagnosticsUpload(
    session: AccessorySession,
    type: DiagnosticsType,
  ) {
    // Pausing first keeps the uploader from processing while a new entry is fetched; the finally
    // block restarts it, which also redrives the dead-letter queue.
    diagnosticsDataUploader.pauseProcessing()
    try {
      val diagnostics = diagnosticsProvider.getDiagnostics(session, type)
      // Null and empty byte arrays both end here, and the return still runs the finally block, so
      // the uploader restarts.
      if (diagnostics == null || diagnostics.isEmpty()) {
        logger.info("No diagnostics to upload from ${session.accessory.name}")
        return
      }

      logger.info("Fetching ${diagnostics.size} bytes of diagnostics data from ${session.accessory.name}")
      val deviceInformation = deviceInformationProvider.getDeviceInformation(session)
      val battery = deviceInformation?.battery
      // Missing device information does not block queueing: battery values fall back to 0, and
      // device type and serial number fall back to the placeholder text.
      val batteryLevel = battery?.level ?: 0
      val batteryScale = battery?.scale ?: 0
      val deviceType = deviceInformation?.deviceType ?: "Not Available"
      val serialNumber = deviceInformation?.serialNumber ?: "Not Available"
      // A failure while reading firmware information lands in the catch below, and nothing is
      // enqueued.
      val firmwareInformation = firmwareInformationProvider.getFirmwareInformation(session)
      val firmwareVersion = firmwareInformation.version.toString()
      when (type) {
        DiagnosticsType.CRASH_REPORT -> {
          // The crash event is best-effort: with no registered emitter, only a warning is logged
          // and the entry is still queued.
          val logEventEmitter = ConnectivityShared.eventEmitter.getRegistered()
          if (logEventEmitter != null) {
            logEventEmitter.emit(
              LogEventContext(
                payloadValue = type.context(diagnostics),
                accessory = session.accessory.toAccessoryId()
              )
            )
          } else {
            logger.warn("Could not emit event for crash log, no registered emitter.")
          }
          // A null result in this chain becomes QueueUnavailableError, which the catch below logs,
          // so the entry is not stored.
          diagnosticsDataUploadQueueContainer
            .getQueue()
            ?.enqueue(
              listOf(
                EncodedDiagnosticsLogInfo(
                  diagnostics,
                  firmwareVersion,
                  currentTimeSupplier(),
                  batteryLevel = batteryLevel,
                  batteryScale = batteryScale,
                  deviceType = deviceType,
                  serialNumber = serialNumber,
                  type = DiagnosticsType.CRASH_REPORT
                )
              )
            )
            ?: throw QueueUnavailableError()
        }
        DiagnosticsType.LOG -> {
          diagnosticsDataUploadQueueContainer
            .getQueue()
            ?.enqueue(
              listOf(
                EncodedDiagnosticsLogInfo(
                  diagnostics,
                  firmwareVersion,
                  currentTimeSupplier(),
                  batteryLevel = batteryLevel,
                  batteryScale = batteryScale,
                  deviceType = deviceType,
                  serialNumber = serialNumber,
                  type = DiagnosticsType.LOG
                )
              )
            )
            ?: throw QueueUnavailableError()
        }
        else -> {
          // Other diagnostics types are not queued for upload
        }
      }
    } catch (error: Throwable) {
      // Any Throwable, including the queue error above, is logged here and not rethrown, so
      // callers of this suspend function never see a failure.
      logger.error("Failed to get diagnostics from ${session.accessory.name}", error)
    } finally {
      // Resume Uploader here, even when there was nothing to upload or fetching failed.
      diagnosticsDataUploader.startProcessing(Unit)
    }
  }

  // Log event envelope; payloadType defaults to the same text as LOG_EVENT_TYPE.
  data class LogEventContext(
    val payloadType: String? = "LogEvent",
    val payloadValue: LogData?,
    val accessory: AccessoryId?,
  )
}
