/*
 * Tracks each accessory's session status, setup need and attention flag, and pushes the combined
 * AccessorySessionStatus to React Native and to registered listeners. Session callbacks,
 * connection-health changes, device configurations, attention notifications and state queries each
 * become a SessionStatusMessage sent to one actor. That actor holds messages back until the first
 * set of known accessories arrives, then forwards them in arrival order to a second processing
 * actor. The processing actor owns an ActorState, decides per message whether a status is stored
 * and emitted, and answers queries through a CompletableDeferred. Until initialize delivers the
 * known-accessory set, every other message stays buffered, queries included.
 */
package com.amazon.wellness.connectivity.listeners.session

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.alexa.accessory.AccessoryTransport
import com.amazon.alexa.accessory.internal.util.AccessoryUtils
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.AttentionRequiredStateSubscriber
import com.amazon.wellness.connectivity.listeners.ControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.listeners.DeviceConfigurationEventListener
import com.amazon.wellness.connectivity.listeners.SessionEventListener.SessionEvent
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.providers.DeviceConfigurationProvider
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext
import com.amazon.wellness.connectivity.listeners.SessionEventListener
import com.amazon.wellness.connectivity.listeners.serialize
import com.amazon.wellness.connectivity.listeners.toAccessory
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import com.amazon.wellness.connectivity.utility.exhaustive
import java.util.EnumSet
import kotlinx.coroutines.withContext

/**
 * Receives accessory session callbacks, device configuration updates and control notifications,
 * and turns each into a message for the actor below. Every state change therefore happens on one
 * sequential loop rather than on the callers' threads.
 */
class AccessorySessionStatusManager public constructor(
    logger: Logger,
    eventEmitter: EventEmitter,
    private val sessionProvider: (Accessory) -> AccessorySession,
    private val connectionHealthManager: ConnectionHealthManager,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    sessionStatusStore: SessionStatusStore,
    deviceConfigurationStore: DeviceConfigurationStore,
    attentionRequiredStore: DeviceAttentionRequiredStore,
    private val metricsRecorder: MetricsRecorder,
    private val accessorySessionStatusListener: List<AccessorySessionStatusListener>,
    private val uiCoroutineContext: CoroutineContext,
    private val bgCoroutineContext: CoroutineContext,
) : AccessorySessionListener(),
    DeviceConfigurationEventListener,
    ControlNotificationsListener {

    /**
     * Convenience wiring that builds its own ConnectionHealthManager, takes the shared device
     * configuration provider, runs UI work on Dispatchers.Main and actor work on
     * Dispatchers.Default.
     */
    public constructor(
        logger: Logger,
        eventEmitter: EventEmitter,
        sessionProvider: (Accessory) -> AccessorySession,
        sessionStatusStore: SessionStatusStore,
        deviceConfigurationStore: DeviceConfigurationStore,
        attentionRequiredStore: DeviceAttentionRequiredStore,
        metricsRecorder: MetricsRecorder,
        accessorySessionStatusListener: List<AccessorySessionStatusListener>,
    ) : this(
        logger,
        eventEmitter,
        sessionProvider,
        ConnectionHealthManager(
            AttentionRequiredStateSubscriber(logger),
            logger,
        ),
        ConnectivityShared.deviceConfigurationProvider,
        sessionStatusStore,
        deviceConfigurationStore,
        attentionRequiredStore,
        metricsRecorder,
        accessorySessionStatusListener,
        Dispatchers.Main,
        Dispatchers.Default,
    )

    /**
     * Shared by this class and passed to the processing actor, so both log under the same
     * "SessionStatus" scope.
     */
    internal val scopedLogger = ScopedLogger(logger, "SessionStatus", "")

    /**
     * The actor that processes queued messages, and that must be used to handle other state subscriptions (e.g. the
     * device configuration). Sending to this actor is a thread-safe way of making sure the state of the world remains
     * consistent
     */
    internal val actor = GlobalScope.actor<SessionStatusMessage>(bgCoroutineContext, Channel.UNLIMITED) {
        // Non-null while waiting for the first KnownAccessoriesMessage and set to null once it
        // arrives; from then on the gate is open for good.
        var preKnownAccessories: MutableList<SessionStatusMessage>? = mutableListOf()
        // Created inside this coroutine, so it exists before any message is forwarded, and it runs
        // in the same background context.
        val processor = createEventProcessingActor(
            scopedLogger,
            eventEmitter,
            sessionProvider,
            deviceConfigurationProvider,
            sessionStatusStore,
            deviceConfigurationStore,
            attentionRequiredStore,
            metricsRecorder,
            accessorySessionStatusListener,
            uiCoroutineContext,
            bgCoroutineContext,
        )

        for (msg in this.channel) {
            // Snapshot of the buffer into a local value, so the null check and the later uses see
            // the same reference.
            val lc = preKnownAccessories
            if (lc != null) {
                // The known-accessory set is forwarded before the buffered messages. The processor
                // therefore already knows which accessories are on the account when it emits for
                // earlier events, and isKnownAccessory gives the right answer for them.
                if (msg is SessionStatusMessage.KnownAccessoriesMessage) {
                    scopedLogger.info("Received initial set of known accessories, unblocking actor")
                    processor.send(msg)
                    // Replays buffered messages in the order they were received. For example,
                    // CREATED then a QueryState queued before the set arrives are processed right
                    // after it, in that order.
                    lc.forEach { processor.send(it) }

                    // stop queuing; later messages go straight to the processor
                    preKnownAccessories = null
                } else {
                    // Any message other than the known-accessory set is held back while the gate
                    // is closed, including QueryState, so a caller of queryState waits until
                    // initialize has delivered accessories.
                    scopedLogger.debug("Queuing up ${msg::class.java.simpleName}")
                    lc.add(msg)
                    // Records the buffer length after each addition; the third held message
                    // records 3.0.
                    metricsRecorder.recordCounter(
                        "SessionStatus",
                        "PreKnownAccessoriesQueueSize",
                        lc.size.toDouble(),
                    )
                }
            } else {
                // Gate open: messages pass straight through, so the processor sees them in the
                // same order this actor received them.
                processor.send(msg)
            }
        }
    }

    /**
     * Subscribes to the device-group stream. Each emitted list is converted to a set of
     * accessories, and a set equal to the previous one is dropped, so the actor only gets a
     * KnownAccessoriesMessage when membership actually changes.
     */
    public fun initialize(deviceSupplier: DeviceSupplierV2) {
        scopedLogger.info("Initializing session status manager")
        deviceSupplier.queryDeviceGroups()
            // Map DeviceGroups to Accessories.
            .map { deviceGroups -> deviceGroups.map { deviceGroup -> AccessoryUtils.getAccessoryFromDeviceGroup(deviceGroup) }.toSet() }
            // Set of Accessories has changed
            .distinctUntilChanged()
            .subscribe { uniqueAccessories ->
                scopedLogger.info("Notified of change to known accessories, queueing state change")
                // Blocks the subscriber's thread until the send returns. On an unlimited channel
                // the send does not wait for the actor to process the message.
                runBlocking {
                    actor.send(SessionStatusMessage.KnownAccessoriesMessage(uniqueAccessories))
                }
            }
    }

    /**
     * Forwards health changes reported by ConnectionHealthManager into the actor, so they are
     * ordered with session events for the same accessory.
     */
    private val healthChangeListener = object : ConnectionHealthChangeListener {
        override fun onConnectionHealthChanged(
            accessory: Accessory,
            sessionStatus: SessionStatus,
        ) {
            // Blocks the health callback's thread only until the message is queued.
            runBlocking {
                actor.send(SessionStatusMessage.SessionHealthMessage(accessory, sessionStatus))
            }
        }
    }

    /**
     * A connect does not queue a session event. It starts health monitoring, and later status
     * changes arrive through healthChangeListener.
     */
    override fun onAccessorySessionConnected(accessory: Accessory) {
        val session = sessionProvider(accessory)
        if (session != null) {
            connectionHealthManager.subscribe(accessory, session, healthChangeListener)
        } else {
            // Without a session nothing is subscribed, so no health updates follow for this
            // accessory until a new connect.
            scopedLogger.error("Received session connected event for ${accessory.name}, no session found")
        }
    }

    /**
     * The session-event handlers block their callback thread until the event is queued, which
     * keeps callbacks from one thread in order within the actor.
     */
    override fun onAccessorySessionCreated(accessory: Accessory) {
        runBlocking {
            queueSessionMessage(accessory, SessionEvent.CREATED)
        }
    }

    /**
     * The DISCONNECTED event is queued before health monitoring is stopped for this accessory.
     */
    override fun onAccessorySessionDisconnected(accessory: Accessory) {
        runBlocking {
            queueSessionMessage(accessory, SessionEvent.DISCONNECTED)
            connectionHealthManager.unsubscribe(accessory)
        }
    }

    /**
     * The throwable is not forwarded; the actor only sees FAILED.
     */
    override fun onAccessorySessionFailed(
        accessory: Accessory,
        e: Throwable,
    ) {
        runBlocking {
            queueSessionMessage(accessory, SessionEvent.FAILED)
            connectionHealthManager.unsubscribe(accessory)
        }
    }

    /**
     * Same shape as disconnect: queue RELEASED, then stop health monitoring.
     */
    override fun onAccessorySessionReleased(accessory: Accessory) {
        runBlocking {
            queueSessionMessage(accessory, SessionEvent.RELEASED)
            connectionHealthManager.unsubscribe(accessory)
        }
    }

    /**
     * Only the new accessory gets a TRANSPORT_CHANGED event; nothing is queued for the old
     * accessory or the transport types.
     */
    override fun onAccessorySessionTransportChanged(
        oldAccessory: Accessory,
        oldTransport: AccessoryTransport.Type,
        newAccessory: Accessory,
        newTransport: AccessoryTransport.Type,
    ) {
        runBlocking {
            queueSessionMessage(newAccessory, SessionEvent.TRANSPORT_CHANGED)
        }
    }

    /**
     * Suspends only until the configuration is queued; the actor stores it and emits later.
     */
    override suspend fun onNext(configuration: Device.DeviceConfiguration, accessory: Accessory) {
        actor.send(SessionStatusMessage.DeviceConfigurationMessage(accessory, configuration))
    }

    /**
     * Configuration errors are only logged; no state changes and nothing is emitted.
     */
    override suspend fun onError(error: Throwable) {
        scopedLogger.error("Error getting device configuration", error)
    }

    /**
     * Queued with its ingestion metadata, which the processor uses to rebuild the accessory.
     */
    override suspend fun onNotification(
        ingestionMetadata: IngestionMetadata,
        notification: DeviceAttentionRequired,
    ) {
        actor.send(SessionStatusMessage.DeviceFlaggedForAttentionMessage(ingestionMetadata, notification))
    }

    /**
     * Round-trips through the actor, so the answer reflects every message queued before it. The
     * call suspends until the processor completes the deferred.
     */
    public suspend fun queryState(accessory: Accessory): AccessorySessionStatus {
        val completable = CompletableDeferred<AccessorySessionStatus>()
        actor.send(SessionStatusMessage.QueryState(accessory, completable))
        return completable.await()
    }

    /**
     * Looks up the session at queue time and attaches it to the message.
     */
    private suspend fun queueSessionMessage(accessory: Accessory, event: SessionEvent) {
        actor.send(SessionStatusMessage.SessionEventMessage(accessory, event, sessionProvider(accessory)))
    }
}

/**
 * Method name used for the known-accessories counter in ActorState.
 */
const val SESSION_STATUS_MANAGER_METRIC_METHOD_NAME: String = "SessionStatus"

// statuses received from AMA that end the current session
private val TERMINAL_AMA_STATUSES: Set<SessionStatus> =
  EnumSet.of(
    SessionStatus.DISCONNECTED, // disconnect may be a prelude to reconnecting
    SessionStatus.RELEASED,
    SessionStatus.FAILED
  )

/**
 * Same value as the metric method name above and as the manager's logger scope.
 */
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
    // Lives only inside this coroutine, so no other thread reads or writes it.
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

    // One message at a time: each branch finishes, including any suspending store calls, before
    // the next message is taken.
    for (message in channel) {
      when (message) {
        is SessionStatusMessage.SessionEventMessage -> {
          // Only CONNECTED maps to null. That throws here, and the exception escapes the loop.
          val sessionStatus =
            mapToSessionStatus(message.event)
              ?: throw IllegalArgumentException(
                "${message.event.payloadValue} SessionEvent does not translate to a single SessionStatus"
              )

          // we want to check the prior message's status first, as it could have ended the session
          val priorStatus = state.getLastEmittedStatus(message.accessory)
          // A terminal status is suppressed only after UNLIKELY_TO_RECONNECT. Example: with a
          // stored UNLIKELY_TO_RECONNECT, RELEASED is dropped, but a following CREATED is stored
          // and emitted, since CREATED is not terminal.
          if (
            sessionStatus !in TERMINAL_AMA_STATUSES || priorStatus != SessionStatus.UNLIKELY_TO_RECONNECT
          ) {
            state.updateAndEmit(message.accessory, sessionStatus)
          }
        }
        is SessionStatusMessage.SessionHealthMessage -> {
          // Health is only applied to accessories that already have a stored status; with no
          // stored status the message is silently dropped.
          val lastEmittedAmaStatus = state.getLastEmittedStatus(message.accessory)
          if (lastEmittedAmaStatus != null) {
            // Kotlin binds && tighter than ||, so the else-if reads (not UNLIKELY_TO_RECONNECT and
            // not terminal) or new is UNLIKELY_TO_RECONNECT. Example: stored CREATED with health
            // UNLIKELY_TO_RECONNECT is emitted; stored FAILED with health CREATED reaches the
            // warning branch.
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
              // Once the stored status is terminal or UNLIKELY_TO_RECONNECT, only an
              // UNLIKELY_TO_RECONNECT health can overwrite it.
              scopedLogger.warn(
                "Received health of ${message.sessionStatus}, but session ended ($lastEmittedAmaStatus), ignoring"
              )
            }
          }
        }
        is SessionStatusMessage.KnownAccessoriesMessage -> {
          // Every KnownAccessoriesMessage is applied in full; the diff against the previous set
          // decides who gets emitted.
          scopedLogger.info("Known accessories set and emitting")

          // Emits for added and removed accessories only, not for those present in both sets.
          state.updateAndEmit(message.knownAccessories)
        }
        is SessionStatusMessage.DeviceConfigurationMessage -> {
          // Every configuration message is stored and emitted, even when needsSetup is unchanged.
          scopedLogger.info(
            "Got device configuration with needsSetup ${message.deviceConfiguration.needsSetup} " +
              "for accessory ${message.accessory}"
          )
          // Selects the overload that stores the configuration.
          state.updateAndEmit(message.accessory, message.deviceConfiguration)
        }
        is SessionStatusMessage.DeviceFlaggedForAttentionMessage -> {
          // Notifications from the provider are not trusted to change state, hence the comparison
          // below.
          scopedLogger.info(
            "Accessory has potentially been flagged for attention: ${message.notification}"
          )
          // Collapses the notification to a boolean; any other DeviceAttentionRequired subtype
          // counts as not needing attention.
          val needsAttention = message.notification is DeviceAttentionRequired.AttentionIsRequired

          // The accessory is rebuilt from the metadata, because this message carries no Accessory.
          val accessory = message.ingestionMetadata.toAccessory()
          if (accessory == null) {
            // The notification is dropped and nothing is stored.
            scopedLogger.error(
              "Unable to process DeviceAttentionRequired notification, ${message.notification} " +
                "because we are unable to reconstruct the accessory from metadata: ${message.ingestionMetadata}"
            )
          } else {
            // Compared as booleans, so a new notification with the same flag is neither stored nor
            // emitted.
            val previousState = state.isAccessoryFlaggedForAttention(accessory)

            if (needsAttention != previousState) {
              // Selects the overload that stores the notification.
              state.updateAndEmit(accessory, message.notification)
            }
          }
        }
        is SessionStatusMessage.QueryState -> {
          // Answers from stored values first and falls back to a live lookup. Nothing fetched here
          // is written to the stores or emitted.
          val accessory = message.accessory

          // fetch from previous values if available
          val currentSessionStatus =
            state.getLastEmittedStatus(accessory)
              ?: withContext(uiCoroutineContext) {
                // Runs on the UI context. No session, or a session with no health, yields
                // RELEASED.
                val session = sessionProvider(accessory)
                session?.let {
                  // Health comes from the session itself here, not from the health subscription.
                  ConnectionHealthManager.fetchHealth(session) ?: SessionStatus.RELEASED
                }
                  ?: SessionStatus.RELEASED
              }

          // A stored configuration wins; otherwise the provider is asked directly.
          val needsSetup =
            state.doesAccessoryNeedSetup(accessory)
              ?: withContext(uiCoroutineContext) {
                // A missing session, a missing configuration or a missing needsSetup all give
                // false.
                val session = sessionProvider(accessory)
                session?.let {
                  // A provider failure is logged and reported as false, so the query still
                  // completes.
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

          // Read from the store only; with no stored notification this is false.
          val isFlaggedForAttention = state.isAccessoryFlaggedForAttention(accessory)

          // Built with the same fields as ActorState.emit, but it is returned to the caller
          // instead of being emitted.
          val sessionStatus =
            AccessorySessionStatus(
              state.isKnownAccessory(accessory),
              needsSetup,
              isFlaggedForAttention,
              currentSessionStatus
            )

          // Logs the answer before the caller receives it.
          scopedLogger.info("Query for ${message.accessory.name} resulted in $sessionStatus")

          // Resumes the suspended queryState caller.
          message.response.complete(sessionStatus)
        }
      }
    }
  }

/**
 * Pairs the accessory's id with the serialized status, the event shape sent to React Native.
 */
fun AccessorySessionStatus.toEvent(accessory: Accessory) =
  AccessorySessionEventContext(accessory = accessory.toAccessoryId(), payloadValue = serialize())

/**
 * CONNECTED has no SessionStatus, because connect is handled through health subscriptions rather
 * than as a session event.
 */
private fun mapToSessionStatus(sessionEvent: SessionEventListener.SessionEvent): SessionStatus? =
  when (sessionEvent) {
    SessionEventListener.SessionEvent.CREATED -> SessionStatus.CREATED
    SessionEventListener.SessionEvent.DISCONNECTED -> SessionStatus.DISCONNECTED
    SessionEventListener.SessionEvent.FAILED -> SessionStatus.FAILED
    SessionEventListener.SessionEvent.RELEASED -> SessionStatus.RELEASED
    SessionEventListener.SessionEvent.TRANSPORT_CHANGED -> SessionStatus.TRANSPORT_CHANGED
    // The caller turns this null into an IllegalArgumentException.
    SessionEventListener.SessionEvent.CONNECTED -> null
  }

/**
 * What the event processing actor knows about each accessory: the accessories on the account, and
 * per accessory the last emitted session status, its device configuration and whether it is
 * flagged for attention. Statuses, configurations and attention flags are kept in the stores, so
 * they outlive the process. Every update emits the accessory's whole [AccessorySessionStatus] to
 * React Native and to the listeners.
 */
internal class ActorState(
  private val eventEmitter: EventEmitter,
  private val sessionStatusStore: SessionStatusStore,
  private val deviceConfigurationStore: DeviceConfigurationStore,
  private val attentionRequiredStore: DeviceAttentionRequiredStore,
  private val scopedLogger: ScopedLogger,
  private val metricsRecorder: MetricsRecorder,
  private val accessorySessionStatusListeners: List<AccessorySessionStatusListener>,
) {
  /**
   * Membership is checked by address, so two Accessory objects with the same address count as the
   * same accessory.
   */
  private var knownAccessoryAddresses: Set<String> = emptySet()
  /**
   * Kept so removed accessories can still be emitted with their full Accessory, which emit needs
   * for the event id and name.
   */
  private var lastKnownAccessories: Set<Accessory> = emptySet()

  /**
   * All store lookups key on the accessory's address.
   */
  suspend fun getLastEmittedStatus(accessory: Accessory): SessionStatus? =
    sessionStatusStore.getStatus(accessory.address)

  /**
   * Null when no configuration is stored, which lets callers tell "unknown" from "false".
   */
  suspend fun doesAccessoryNeedSetup(accessory: Accessory): Boolean? =
    deviceConfigurationStore.getDeviceConfiguration(accessory.address)?.needsSetup

  /**
   * False when nothing is stored.
   */
  suspend fun isAccessoryFlaggedForAttention(accessory: Accessory): Boolean =
    attentionRequiredStore.getNotification(accessory.address) is DeviceAttentionRequired.AttentionIsRequired

  /**
   * Reads only in-memory state, so it is false until the first known-accessory set is applied.
   */
  fun isKnownAccessory(accessory: Accessory): Boolean = accessory.address in knownAccessoryAddresses

  /**
   * Stores first, so the emit right after reads the new status back from the store.
   */
  suspend fun updateAndEmit(accessory: Accessory, sessionStatus: SessionStatus) {
    sessionStatusStore.putStatus(accessory.address, sessionStatus)
    emit(accessory)
  }

  /**
   * Accessories that left the account lose their stored status and are emitted as unknown; new
   * ones are emitted as known.
   */
  suspend fun updateAndEmit(knownAccessories: Set<Accessory>) {
    // Both previous sets are captured before being replaced, so the two diffs below compare old
    // against new.
    val previousAddresses = knownAccessoryAddresses
    val previousAccessories = lastKnownAccessories
    knownAccessoryAddresses = knownAccessories.map { it.address }.toSet()
    lastKnownAccessories = knownAccessories
    metricsRecorder.recordCounter(SESSION_STATUS_MANAGER_METRIC_METHOD_NAME, "KnownAccessories", knownAccessories.size.toDouble())
    // Example: previous {A, B}, new {B, C}. C is emitted as known; B is not emitted. On the first
    // call the previous set is empty, so every accessory is emitted.
    knownAccessories
      .filter { it.address !in previousAddresses }
      .forEach { emit(it) }
    // In the same example A is removed. Its status is deleted, so its emitted event shows RELEASED
    // and unknown. Its stored configuration and attention flag are not deleted.
    previousAccessories
      .filter { it.address !in knownAccessoryAddresses }
      .forEach { accessory ->
        scopedLogger.info("Accessory is no longer known, clearing its session status")
        sessionStatusStore.deleteStatus(accessory.address)
        emit(accessory)
      }
  }

  /**
   * A null configuration stores nothing but still emits the current state.
   */
  suspend fun updateAndEmit(accessory: Accessory, deviceConfiguration: Device.DeviceConfiguration?) {
    deviceConfiguration?.let { deviceConfigurationStore.putDeviceConfiguration(accessory.address, it) }
    emit(accessory)
  }

  suspend fun updateAndEmit(accessory: Accessory, notification: DeviceAttentionRequired) {
    // Overwrites the stored notification. The caller only reaches here when the attention flag
    // actually changes.
    attentionRequiredStore.putNotification(accessory.address, notification)
    emit(accessory)
  }

  /**
   * Rebuilds the whole status from the stores on every emit. No configuration defaults needsSetup
   * to false, and no stored status defaults to RELEASED.
   */
  private suspend fun emit(accessory: Accessory) {
    val accessorySessionStatus =
      AccessorySessionStatus(
        isKnownAccessory(accessory),
        doesAccessoryNeedSetup(accessory) ?: false,
        isAccessoryFlaggedForAttention(accessory),
        getLastEmittedStatus(accessory) ?: SessionStatus.RELEASED,
      )
    scopedLogger.debug("Emitting $accessorySessionStatus for ${accessory.name}")
    // React Native receives the event before any listener is notified.
    eventEmitter.emit(accessorySessionStatus.toEvent(accessory))
    // Listeners run in list order on the actor's coroutine, so a slow listener delays the next
    // message.
    accessorySessionStatusListeners.forEach { it.onAccessorySessionStatus(accessorySessionStatus) }
  }
}
