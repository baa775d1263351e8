package com.amazon.wellness.connectivity.listeners.session

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.listeners.SessionEventListener
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.listeners.serialize
import com.amazon.wellness.connectivity.listeners.toAccessory
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.providers.DeviceConfigurationProvider
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import com.amazon.wellness.connectivity.utility.exhaustive
import java.util.EnumSet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

const val SESSION_STATUS_MANAGER_METRIC_METHOD_NAME: String = "SessionStatus"

// statuses received from AMA that end the current session
private val TERMINAL_AMA_STATUSES: Set<SessionStatus> =
  EnumSet.of(
    SessionStatus.DISCONNECTED, // disconnect may be a prelude to reconnecting
    SessionStatus.RELEASED,
    SessionStatus.FAILED
  )

const val LOG_TAG = "SessionStatus"

/**
 * Watches connection events and emits accessory state events only when AMA has stopped trying to
 * connect. If AMA notifies us we are disconnected, we consider this a precursor to attempting to
 * reconnect, but if we are released or fail, the session is considered ended.
 *
 * In extreme cases where its possible that we get multiple operations to be concurrently
 * evaluated we use this event loop to enforce a single list of events, exactly as they were
 * received.
 */
internal fun createEventProcessingActor(
  scopedLogger: ScopedLogger,
  eventEmitter: EventEmitter,
  sessionProvider: (Accessory) -> AccessorySession?,
  deviceConfigurationProvider: DeviceConfigurationProvider,
  sessionStatusStore: SessionStatusStore,
  deviceConfigurationStore: DeviceConfigurationStore,
  attentionRequiredStore: DeviceAttentionRequiredStore,
  metricsRecorder: MetricsRecorder,
  accessorySessionStatusListener: List<AccessorySessionStatusListener>,
  uiCoroutineContext: CoroutineContext,
  bgCoroutineContext: CoroutineContext,
) =
  GlobalScope.actor<SessionStatusMessage>(bgCoroutineContext, capacity = Channel.UNLIMITED) {
    // ActorState is created inside the actor so its cached statuses are confined to this
    // coroutine.
    val state =
      ActorState(
        eventEmitter,
        sessionStatusStore,
        deviceConfigurationStore,
        attentionRequiredStore,
        scopedLogger,
        metricsRecorder,
        accessorySessionStatusListener
      )

    // Messages are handled one at a time in arrival order on an unbounded channel, so senders
    // never suspend and each store is only touched from this loop.
    for (message in channel) {
      when (message) {
        is SessionStatusMessage.SessionEventMessage -> {
          // CONNECTED maps to null, so a CONNECTED event reaching the actor throws here and ends
          // the actor's loop for all later messages.
          val sessionStatus =
            mapToSessionStatus(message.event)
              ?: throw IllegalArgumentException(
                "${message.event.payloadValue} SessionEvent does not translate to a single SessionStatus"
              )

          // we want to check the prior message's status first, as it could have ended the session
          val priorStatus = state.getLastEmittedStatus(message.accessory)
          // A terminal AMA status is dropped once UNLIKELY_TO_RECONNECT has been emitted for this
          // accessory, so a late DISCONNECTED, RELEASED or FAILED cannot overwrite it;
          // non-terminal statuses such as CREATED always pass.
          if (
            sessionStatus !in TERMINAL_AMA_STATUSES || priorStatus != SessionStatus.UNLIKELY_TO_RECONNECT
          ) {
            state.updateAndEmit(message.accessory, sessionStatus)
          }
        }
        is SessionStatusMessage.SessionHealthMessage -> {
          // Health updates are ignored until a session event has produced a first status for the
          // accessory.
          val lastEmittedAmaStatus = state.getLastEmittedStatus(message.accessory)
          if (lastEmittedAmaStatus != null) {
            // Comparing with the last emitted status keeps repeated health reports from
            // re-emitting an unchanged state.
            if (message.sessionStatus == lastEmittedAmaStatus) {
              // dont process same status
              scopedLogger.debug(
                "Received health of ${message.sessionStatus}, unchanged since last emitted, ignoring"
              )
            } else if (
              lastEmittedAmaStatus != SessionStatus.UNLIKELY_TO_RECONNECT &&
                lastEmittedAmaStatus !in TERMINAL_AMA_STATUSES ||
                message.sessionStatus == SessionStatus.UNLIKELY_TO_RECONNECT
            ) {
              // we map the update in connection status and emit it
              state.updateAndEmit(message.accessory, message.sessionStatus)
            } else {
              // Reached when the session already ended (terminal or UNLIKELY_TO_RECONNECT) and the
              // new health is not UNLIKELY_TO_RECONNECT; an ended session is only revived by a
              // session event.
              scopedLogger.warn(
                "Received health of ${message.sessionStatus}, but session ended ($lastEmittedAmaStatus), ignoring"
              )
            }
          }
        }
        is SessionStatusMessage.KnownAccessoriesMessage -> {
          scopedLogger.info("Known accessories set and emitting")

          state.updateAndEmit(message.knownAccessories)
        }
        is SessionStatusMessage.DeviceConfigurationMessage -> {
          scopedLogger.info(
            "Got device configuration with needsSetup ${message.deviceConfiguration.needsSetup} " +
              "for accessory ${message.accessory}"
          )
          state.updateAndEmit(message.accessory, message.deviceConfiguration)
        }
        is SessionStatusMessage.DeviceFlaggedForAttentionMessage -> {
          scopedLogger.info(
            "Accessory has potentially been flagged for attention: ${message.notification}"
          )
          val needsAttention = message.notification is DeviceAttentionRequired.AttentionIsRequired

          // Attention notifications carry metadata rather than an Accessory, so the accessory is
          // rebuilt and the notification is logged and dropped when that fails.
          val accessory = message.ingestionMetadata.toAccessory()
          if (accessory == null) {
            scopedLogger.error(
              "Unable to process DeviceAttentionRequired notification, ${message.notification} " +
                "because we are unable to reconstruct the accessory from metadata: ${message.ingestionMetadata}"
            )
          } else {
            val previousState = state.isAccessoryFlaggedForAttention(accessory)

            // Emits only when the flag actually flips, e.g. a second AttentionIsRequired for an
            // already flagged accessory is dropped.
            if (needsAttention != previousState) {
              state.updateAndEmit(accessory, message.notification)
            }
          }
        }
        is SessionStatusMessage.QueryState -> {
          val accessory = message.accessory

          // fetch from previous values if available
          val currentSessionStatus =
            state.getLastEmittedStatus(accessory)
              ?: withContext(uiCoroutineContext) {
                val session = sessionProvider(accessory)
                session?.let {
                  ConnectionHealthManager.fetchHealth(session) ?: SessionStatus.RELEASED
                }
                  ?: SessionStatus.RELEASED
              }

          val needsSetup =
            state.doesAccessoryNeedSetup(accessory)
              ?: withContext(uiCoroutineContext) {
                val session = sessionProvider(accessory)
                session?.let {
                  try {
                    deviceConfigurationProvider
                      .getDeviceConfiguration(session)
                      ?.needsSetup
                      ?.let { needsSetup -> needsSetup }
                      ?: false
                  } catch (ex: Exception) {
                    scopedLogger.error("Failed to get device configuration", ex)
                    false
                  }
                }
                  ?: false
              }

          val isFlaggedForAttention = state.isAccessoryFlaggedForAttention(accessory)

          val sessionStatus =
            AccessorySessionStatus(
              state.isKnownAccessory(accessory),
              needsSetup,
              isFlaggedForAttention,
              currentSessionStatus
            )

          scopedLogger.info("Query for ${message.accessory.name} resulted in $sessionStatus")

          // The caller awaits this deferred; every QueryState branch completes it, since a skipped
          // complete would leave the caller suspended.
          message.response.complete(sessionStatus)
        }
      }.exhaustive
    }
  }

/**
 * Wraps the serialized status with the accessory's id so it can be sent as an event keyed by
 * accessory.
 */
fun AccessorySessionStatus.toEvent(accessory: Accessory) =
  AccessorySessionEventContext(accessoryId = accessory.toAccessoryId(), message = serialize())

/**
 * Maps each listener event to one SessionStatus; null marks events that have no single status and
 * are rejected by the caller.
 */
private fun mapToSessionStatus(sessionEvent: SessionEventListener.SessionEvent): SessionStatus? =
  when (sessionEvent) {
    SessionEventListener.SessionEvent.CREATED -> SessionStatus.CREATED
    SessionEventListener.SessionEvent.DISCONNECTED -> SessionStatus.DISCONNECTED
    SessionEventListener.SessionEvent.FAILED -> SessionStatus.FAILED
    SessionEventListener.SessionEvent.RELEASED -> SessionStatus.RELEASED
    SessionEventListener.SessionEvent.TRANSPORT_CHANGED -> SessionStatus.TRANSPORT_CHANGED
    SessionEventListener.SessionEvent.CONNECTED -> null
  }
