/*
 * Receives device attention-required notifications and queues only the AttentionIsRequired ones
 * onto an unbounded actor, which handles them one at a time. For each one it builds an accessory
 * from the ingestion metadata and asks the state handler to write a system-wide attention value to
 * the accessory's attention-required property. Each attempt produces one NotifyDevice metric event
 * with trace and version data, a counter for every Outcome with only the chosen one set to 1, and
 * the latency since the notification's timestamp on success. The same outcome is also sent to
 * analytics.
 */
package com.amazon.wellness.connectivity.state

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.listeners.ATTENTION_REQUIRED_STATE
import com.amazon.wellness.connectivity.listeners.AttentionSeekingComponent
import com.amazon.wellness.connectivity.listeners.ControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.listeners.toAccessory
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

private const val SUB_TAG = "SetStateHandler"

/**
 * Handles [DeviceAttentionRequired.AttentionIsRequired] notifications by setting the accessory's
 * attention-required state property to a State.Int value declaring that attention is 'system wide'.
 */
class DeviceAttentionRequiredDeviceNotificationHandler(
  private val stateHandler: AccessoryStateHandler,
  metrics: Metrics,
  private val analytics: Analytics,
  logger: Logger,
  private val buildInfo: BuildInfo,
  private val timestampSupplier: () -> Long = System::currentTimeMillis,
  actorContext: CoroutineContext = Dispatchers.Default
) : ControlNotificationsListener {

  private val logger: PlainLogger = ScopedLogger(logger, "DeviceAttentionRequired", "SetStateHandler")

  private val metrics = ServiceMetrics(metrics, "DeviceAttentionRequired")

  /**
   * With unlimited capacity, send does not suspend the caller of onNotification while the channel
   * is open. The single actor coroutine processes messages in arrival order, so two writes to the
   * accessory never overlap.
   */
  private val processor: SendChannel<ActorMessage> = GlobalScope.actor<ActorMessage>(
    context = actorContext,
    capacity = Channel.UNLIMITED
  ) {
    // The loop runs until the channel is closed. An exception thrown from processNotification is
    // logged and the loop moves on to the next message.
    for (msg in channel) {
      try {
        processNotification(msg.ingestionMetadata, msg.notification)
      } catch (e: CancellationException) {
        // Cancellation is rethrown so the actor stops instead of logging it as a processing
        // failure and continuing.
        throw e
      } catch (e: Exception) {
        // Only the exception class name is logged, not its message.
        this@DeviceAttentionRequiredDeviceNotificationHandler.logger.error("Failed to process attention required notification: ${e::class.simpleName}")
      }
    }
  }

  override suspend fun onNotification(
    ingestionMetadata: IngestionMetadata,
    notification: DeviceAttentionRequired
  ) {
    // we are only interested in the 'AttentionIsRequired' state
    if (notification !is DeviceAttentionRequired.AttentionIsRequired) {
      // Other notification states are dropped here, so they produce no metric or analytics event.
      return
    }

    processor.send(ActorMessage(ingestionMetadata, notification))
  }

  /**
   * The lambda's Outcome becomes the recorded outcome. An exception is recorded as ERROR and then
   * propagates to the actor loop.
   */
  internal suspend fun processNotification(
    ingestionMetadata: IngestionMetadata,
    notification: DeviceAttentionRequired.AttentionIsRequired
  ) = instrumentProcessNotification(ingestionMetadata, notification) {
    val accessory = ingestionMetadata.toAccessory()
    if (accessory == null) {
      logger.error("Cannot notify device that attention is required because the Accessory object cannot be constructed")
      return@instrumentProcessNotification Outcome.NO_ACCESSORY
    }

    val attentionSeekingComponents = AttentionSeekingComponent.toStateValue(
      setOf(AttentionSeekingComponent.SYSTEM_WIDE)
    )
    val stateValue = AccessoryState.IntState(value = attentionSeekingComponents)
    val propertyName = ATTENTION_REQUIRED_STATE.id
    // Without deliverOnReconnect, an accessory that cannot be reached makes the call return false,
    // which is reported as DID_NOT_SET. forceUpdate makes the write go out even when unchanged.
    val options = UpdateOptions(forceUpdate = true, deliverOnReconnect = false)
    // The handler reports only a boolean, so any failure inside it collapses to DID_NOT_SET.
    val isSuccess = stateHandler.setAccessoryState(accessory, propertyName, stateValue, options)
    if (isSuccess) {
      Outcome.SUCCESS
    } else {
      Outcome.DID_NOT_SET
    }
  }

  /**
   * Records a "NotifyDevice" metric event around [block], tagging it with the resulting outcome
   * and any error, and logs the outcome to analytics.
   */
  private suspend inline fun instrumentProcessNotification(
    ingestionMetadata: IngestionMetadata,
    notification: DeviceAttentionRequired.AttentionIsRequired,
    block: (MetricEvent) -> Outcome
  ) {
    val metricsClient = metrics.metrics
    val event = metricsClient.createMetricEvent(metrics.serviceName, "NotifyDevice")
    try {
      event.addString("TraceId", ingestionMetadata.traceId)
      event.addString("FirmwareVersion", ingestionMetadata.accessoryFirmwareVersion)
      event.addString("AppVersion", buildInfo.versionName)
      // The serial number is attached to the metric only on non-store builds.
      if (!buildInfo.isStoreBuild) {
        event.addString("deviceDSN", ingestionMetadata.accessorySerialNumber)
      }

      // Starts as ERROR so that, if block throws, the finally below still records ERROR.
      var outcome = Outcome.ERROR
      try {
        outcome = block(event)

        // record the time between exclusion and now
        if (Outcome.SUCCESS == outcome) {
          // For example, a notification stamped at 1,000 ms and handled at 1,250 ms records 250.
          // If the clock reads earlier than the stamp, the negative difference is clamped to 0.
          val latencyBetweenExclusionAndNotify = timestampSupplier() - notification.timestampMs
          event.addTimer("ExclusionToNotifyLatency", latencyBetweenExclusionAndNotify.coerceAtLeast(0))
        }
      } catch (e: Exception) {
        val errorName = e::class.simpleName ?: "Unknown"
        event.addCounter("Error.$errorName", 1.0)
        event.addString("Error", errorName)
        val cause = e.cause
        if (cause != null) {
          event.addString("ErrorReason", cause::class.simpleName ?: "Unknown")
        }
        // Rethrown after tagging, so the actor's catch still logs the failure.
        throw e
      } finally {
        // Every outcome gets a counter each time, 1.0 for the chosen one and 0.0 for the other
        // three, so each event reports all four counters.
        for (value in Outcome.values()) {
          event.addCounter(value.counter, if (value == outcome) 1.0 else 0.0)
        }
        recordAnalytics(ingestionMetadata, outcome)
      }
    } finally {
      // In the outer finally, the event is recorded even when adding the metadata strings or the
      // block threw.
      metricsClient.recordMetric(event, null)
    }
  }

  /**
   * The event name comes from the outcome: SUCCESS uses the success event and the other three
   * share the error event. A null firmware version or serial number is sent as an empty string.
   */
  internal suspend fun recordAnalytics(
    ingestionMetadata: IngestionMetadata,
    outcome: Outcome
  ) = analytics.logEventSuspend(
    eventName = outcome.analyticsEventName,
    metrics = emptyMap(),
    attributes = mapOf(
      "Timestamp" to timestampSupplier().toString(),
      "FirmwareVersion" to ingestionMetadata.accessoryFirmwareVersion.orEmpty(),
      "AppVersion" to buildInfo.versionName,
      "deviceDSN" to ingestionMetadata.accessorySerialNumber.orEmpty()
    )
  )
}
