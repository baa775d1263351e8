package com.amazon.wellness.playback.liveWorkout

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import android.os.SystemClock
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.playback.devices.DeviceBandStatusUpdateEvent
import com.amazon.wellness.playback.devices.DeviceBandStatusUpdateEventListener
import com.amazon.wellness.playback.devices.DeviceDataUpdateEvent
import com.amazon.wellness.playback.devices.DeviceDataUpdateEventListener
import com.amazon.wellness.playback.overlays.dataModel.BandStatus
import com.amazon.wellness.playback.overlays.dataModel.HeartRateZone
import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus
import com.amazon.wellness.playback.overlays.dataModel.WristState
import com.amazon.wellness.playback.overlays.featureGating.FGSFeatureNames
import com.amazon.wellness.playback.overlays.utilities.PlaybackShared
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.amazon.wellness.playback.rnjwplayer.emitReactEvent
import com.amazon.wellness.playback.rnjwplayer.emitTimerMetric
import com.amazon.wellness.slac.liveWorkout.LiveHRIntensity
import com.amazon.wellness.slac.liveWorkout.LiveWorkout
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutSessionState
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutUpdate
import com.amazon.wellness.slac.liveWorkout.LiveWorkoutUpdateListener
import com.facebook.react.bridge.ReactContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Metric definitions

const val workoutSessionDurationMetricMethodName = "workoutController.sessionDuration"

// Time to first biometric data after the workout starts
const val timeToFirstBiometricUpdateMetricMethodName = "workoutController.timeToFirstBiometricUpdate"

// Average biometric update time per workout
const val timeBetweenBiometricUpdatesMetricMethodName = "workoutController.timeBetweenBiometricUpdates"

// Count of biometric data received during a workout
const val biometricUpdatesReceivedMethodName = "workoutController.biometricUpdatesReceived"
/**
 * Workouts shorter than 5000 ms (5 seconds) are below this threshold for recording the biometric
 * update count.
 */
const val minimumDurationToRecordBiometricUpdatesReceivedInMS = 5000

// Status to confirm the startWorkoutSession call succeeded
const val startLiveWorkoutFlowMetricMethodName = "workoutController.startLiveWorkoutFlow"

// Number of users abandoning the live workout experience because startWorkoutSession returned an error
const val liveWorkoutFlowAbandonedMetricMethodName = "workoutController.liveWorkoutFlow.abandoned"

/**
 * Status of the band connection state
 */
const val deviceStatusBecomesConnectedMetricMethodName = "workoutController.deviceStatusBecomesConnected"
const val deviceStatusBecomesDisconnectedMetricMethodName = "workoutController.deviceStatusBecomesDisconnected"

/**
 * Status of the presence of the band on the wrist
 */
const val devicePresenceBecomesOnWristMetricMethodName = "workoutController.devicePresenceBecomesOnWrist"
const val devicePresenceBecomesOffWristMetricMethodName = "workoutController.devicePresenceBecomesOffWrist"

const val deviceConnectedAtStartMetricMethodName = "workoutController.deviceConnectedAtStart"

private const val SUBTAG = "[WorkoutController]"

/**
 * Two minutes, so 120000 ms.
 */
private val BAND_NOT_CONNECTED_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2)
const val startWorkoutWithDeviceOnWristMetricMethodName = "workoutController.startWorkoutWithDeviceOnWrist"

/**
 * Extension function to determine if a [Job] is new.
 */
fun Job.isNew(): Boolean = !isActive && !isCompleted && !isCancelled

/**
 * Will be responsible for the following:
 *    - Controlling live workout flow, including start/stop workout events,
 *      events related to the user's biometric data (HR and lifetime energy coins),
 *      the status of band connectivity, and on/off wrist status of the band.
 *    - Fetching feature treatments through treatmentManager
 *    - Managing deviceDataHandler and deviceStatusDataHandler and registering for continuous events, like Heart Rate
 */
class WorkoutController(
    internal val metrics: ServiceMetrics,
    private val liveWorkoutClient: LiveWorkoutClient = LiveWorkoutClient(metrics),
    internal val coroutineScope: CoroutineScope = GlobalScope,
    private val coroutineDispatcher: CoroutineContext = Dispatchers.Main
) {
    private val deviceDataHandler = PlaybackShared.deviceDataHandler
    private val deviceStatusDataHandler = PlaybackShared.deviceStatusDataHandler
    private val treatmentManager = PlaybackShared.featureTreatmentManager

    private var currentLiveWorkoutSession: LiveWorkout? = null
    private var deRegister: (() -> Unit)? = null

    private var unsubscribeDeviceDataHandler: (() -> Unit)? = null
    private var unsubscribeDeviceStatusHandler: (() -> Unit)? = null

    val listeners = HashSet<WorkoutUpdateEventListener>()
    var deviceBatteryLevelStatus: Int? = deviceDataHandler.lastUpdatedBatteryLevel?.toInt()
    var devicePresenceStatus: WristState? = deviceDataHandler.lastUpdatedDevicePresence
    var deviceBandStatus: BandStatus? = deviceStatusDataHandler.lastUpdatedBandStatus

    var workoutSessionDurationStartTime: Long? = null

    var firstBiometricUpdateStartTime: Long? = null
    var firstBiometricUpdateReceived = false

    // Time between data points is measured only if the band is connected and on wrist.
    var timeBetweenBiometricUpdatesStartTime: Long? = null

    internal var startWorkoutWorkItem: Job? = null
    private var stopWorkoutCalled: Boolean = false

    // Class Logic
    /**
     * Starts listening for device updates and instructs the LiveWorkoutClient to start
     * a LiveWorkout session using ${executeStartLiveWorkout}
     */
    suspend fun startLiveWorkout(
        contentId: String? = null,
        activityType: String?,
        reactContext: ReactContext,
        viewId: Int,
        deviceStatusWaiter: suspend () -> Unit = { delay(BAND_NOT_CONNECTED_TIMEOUT_MS) }
    ) {
        // After the coroutineContext makes it through the suspension point of mapFeatureTreatmentsToWorkoutEvent,
        // the rest of the method will be run in the context defined by coroutineDispatcher
        // (Dispatchers.Main by default).
        coroutineScope.launch(coroutineDispatcher) {
            // This suspends on the treatment lookup, so the feature treatment event always reaches
            // listeners before the first DeviceEvent below.
            val featureTreatmentWorkoutEvent = mapFeatureTreatmentsToWorkoutEvent()
            if (stopWorkoutCalled) {
                AxleLog.info("Playback", "[WorkoutController] Not starting LiveWorkout because stopLiveWorkout was called.")
                return@launch
            }
            notifyAll(featureTreatmentWorkoutEvent)

            // The device listeners are subscribed before the lazy start job exists. A CONNECTED
            // update that arrives before the job is assigned finds startWorkoutWorkItem null and
            // starts nothing, but deviceBandStatus is still updated.
            listenAndNotifyForDeviceDataUpdates()
            listenAndNotifyForDeviceStatusUpdates()

            // devicePresenceStatus starts from the handler's last cached value. Null or any state
            // other than ON_WRIST counts as 0.0.
            if (devicePresenceStatus == WristState.ON_WRIST){
                emitCountMetric(metrics, "workoutController.startWorkoutWithDeviceOnWrist", 1.0)
            } else {
                emitCountMetric(metrics, "workoutController.startWorkoutWithDeviceOnWrist", 0.0)
            }

            notifyAll(WorkoutUpdateEvent.DeviceEvent(
                deviceBatteryLevelStatus, deviceBandStatus, devicePresenceStatus
            ))

            /*
                Band connection might take a while, wait with deviceStatusWaiter
                (BAND_NOT_CONNECTED_TIMEOUT_MS ms by default) for the connection.
                deviceStatusDataHandler should call start workout when connection occurs.
                Why a lazy coroutine? Because:
                    we can stop it before it runs
                    we can schedule any time interval for the startup
            */
            startWorkoutWorkItem = coroutineScope.launch(coroutineContext, CoroutineStart.LAZY) {
                // Runs only when started: at once if the band is already connected, or later from
                // the band-status listener on a transition to CONNECTED. If it is cancelled before
                // that, no session is created.
                executeStartLiveWorkout(reactContext, viewId, contentId, activityType)
            }

            if (deviceBandStatus == BandStatus.CONNECTED){
                emitCountMetric(metrics, "workoutController.deviceConnectedAtStart", 1.0)
                startWorkoutWorkItem?.start()
                emitCountMetric(metrics, "workoutController.liveWorkoutFlow.abandoned", 0.0)
            } else {
                AxleLog.info("Playback", "[WorkoutController] Cannot yet start LiveWorkout session because band is not connected.")
                emitCountMetric(metrics, "workoutController.deviceConnectedAtStart", 0.0)
                // Suspends this launched coroutine, not the caller of startLiveWorkout.
                // Band-status updates that arrive meanwhile can still start startWorkoutWorkItem,
                // which is then no longer new by the time the check below runs.
                deviceStatusWaiter()
                // Still not started after waiting: abandon the start.
                startWorkoutWorkItem?.also {
                    // isNew() is still true only if the band-status listener never started the job
                    // during the wait. A job that was started or already cancelled is left alone,
                    // so the failure result is not emitted twice.
                    if (it.isNew()) {
                        AxleLog.info("Playback", "[WorkoutController] Cancelling startWorkoutWorkItem due to device connection timeout.")
                        emitCountMetric(metrics, "workoutController.liveWorkoutFlow.abandoned", 1.0)
                        it.cancel()
                        // The session is reported as FAILED_TO_START and the React side gets
                        // success=false, so the caller is not left waiting on a start that will
                        // never run.
                        onStartLiveWorkoutFinish(false, null, reactContext, viewId)
                    }
                }
            }
        }
    }

    /**
     * Emit a LiveWorkoutStartResult event if the LiveWorkout startup is successful or fails
     */
    internal fun onStartLiveWorkoutFinish(
        success: Boolean,
        sessionId: String? = null,
        reactContext: ReactContext,
        viewId: Int
    ) {
        if (success) {
            notifyAll(WorkoutUpdateEvent.WorkoutSessionEvent(WorkoutSessionStatus.IN_PROGRESS))
            onLiveWorkoutStartResult(reactContext, viewId, true, sessionId)
        } else {
            notifyAll(WorkoutUpdateEvent.WorkoutSessionEvent(WorkoutSessionStatus.FAILED_TO_START))
            onLiveWorkoutStartResult(reactContext, viewId, false, null)
        }
    }

    /**
     * Stops the current live workout session if it is in progress or paused
     */
    fun stopLiveWorkout(): Job = coroutineScope.launch(coroutineDispatcher) {
        // Guards against a second stop, for example cleanUp() after an explicit stop. The flag is
        // never reset in this class, so after the first stop this instance never stops another
        // session.
        if (stopWorkoutCalled) {
            AxleLog.info("Playback", "[WorkoutController] Ignoring stopLiveWorkout call because it's been called.")
            return@launch
        } else {
            stopWorkoutCalled = true
        }

        // if we receive a stop workout request, log the workout session duration.
        // If the workout session is active less than 5 seconds then we do not consider
        // this session for the biometricUpdatesReceived metric.
        if (workoutSessionDurationStartTime != null) {
            val durationMs = SystemClock.elapsedRealtime() - workoutSessionDurationStartTime!!
            emitTimerMetric(metrics, "workoutController.sessionDuration", durationMs, "Time")
            // Sessions of 5000 ms or less are left out of biometricUpdatesReceived. For example, a
            // stop 3000 ms after start emits only sessionDuration.
            if (durationMs > 5000){
                if (firstBiometricUpdateReceived){
                    emitCountMetric(metrics, "workoutController.biometricUpdatesReceived", 1.0)
                } else {
                    emitCountMetric(metrics, "workoutController.biometricUpdatesReceived", 0.0)
                }
            }
        }
        // The timers are cleared even when no session started, so a late biometric callback cannot
        // report a duration against a stopped flow.
        workoutSessionDurationStartTime = null
        firstBiometricUpdateStartTime = null
        timeBetweenBiometricUpdatesStartTime = null

        if (unsubscribeDeviceDataHandler != null) {
            // run executes on the result of invoke(). The log therefore prints even if the
            // unsubscribe returns nothing, and it is skipped only when the lambda is null, which
            // the outer check already excludes.
            unsubscribeDeviceDataHandler?.invoke().run {
                AxleLog.info(
                    "Playback",
                    "[WorkoutController] Unsubscribe DeviceDataHandler for LiveWorkout Session ${currentLiveWorkoutSession?.workoutSessionID}."
                )
            }
        }
        if (unsubscribeDeviceStatusHandler != null) {
            unsubscribeDeviceStatusHandler?.invoke().run {
                AxleLog.info(
                    "Playback",
                    "[WorkoutController] Unsubscribe DeviceStatusDataHandler for LiveWorkout Session ${currentLiveWorkoutSession?.workoutSessionID}."
                )
            }
        }

        // The session is copied to a local so the state check and the stop call both use the same
        // session, even if the field changes.
        val currentWorkout = currentLiveWorkoutSession

        if (currentWorkout == null) {
            AxleLog.debug(
                "Playback",
                "[WorkoutController] Ignoring stopLiveWorkout call because no current workout exists."
            )
            return@launch
        }

        AxleLog.debug(
            "Playback",
            "[WorkoutController] Trying to stop LiveWorkout, current workout state is ${currentWorkout.workoutState}."
        )

        // Has started or paused, then stop the workout.
        when (currentWorkout.workoutState) {
            // Only a session that has actually started and not ended can be stopped. Any other
            // state returns without calling the client.
            LiveWorkoutSessionState.NOT_STARTED,
            LiveWorkoutSessionState.AUTO_STOPPED,
            LiveWorkoutSessionState.STOPPED -> {
                AxleLog.debug(
                    "Playback",
                    "[WorkoutController] Ignoring stopLiveWorkout call because current workout state ${currentWorkout.workoutState} cannot execute stop."
                )
                return@launch
            }
            LiveWorkoutSessionState.IN_PROGRESS,
            LiveWorkoutSessionState.AUTO_PAUSED,
            LiveWorkoutSessionState.PAUSED -> {
                executeStopLiveWorkout(currentWorkout)
            }
        }
    }

    // Coroutine Logic
    /**
     *  When called it will invoke:
     *       1. LiveWorkoutClient.startLiveWorkoutSession
     *       2. WorkoutController.onStartLiveWorkoutFinish
     *
     * LiveWorkoutClient will take care of LiveWorkout session creation
     *
     * This runs once the band is connected, either at start or when deviceStatusDataHandler reports the connection
     */
    internal suspend fun executeStartLiveWorkout(
        reactContext: ReactContext,
        viewId: Int,
        contentId: String?,
        activityType: String?
    ) {
        val workoutUpdateListener = object : LiveWorkoutUpdateListener {
            override fun onReceiveUpdate(liveWorkoutUpdates: List<LiveWorkoutUpdate>) {
                // if we have firstBiometricUpdateStartTime, we emit the timeToFirstBiometricUpdate metric
                // as time at first update minus the time when the timer was started.
                if (firstBiometricUpdateStartTime != null){
                    val durationMs = SystemClock.elapsedRealtime() - firstBiometricUpdateStartTime!!
                    emitTimerMetric(metrics, "workoutController.timeToFirstBiometricUpdate", durationMs, "Time")
                    firstBiometricUpdateStartTime = null
                }
                // This measures the gap since the previous update. The timer is reset below only
                // while the band is connected and on wrist, so gaps during disconnection or
                // off-wrist periods are not measured.
                if (timeBetweenBiometricUpdatesStartTime != null ){
                    val durationMs = SystemClock.elapsedRealtime() - timeBetweenBiometricUpdatesStartTime!!
                    emitTimerMetric(metrics, "workoutController.timeBetweenBiometricUpdates", durationMs, "Time")
                    timeBetweenBiometricUpdatesStartTime = null
                }

                // we get the biometric update, we only consider the time since the last data
                // point if the device is connected and on wrist.
                if (deviceBandStatus == BandStatus.CONNECTED && devicePresenceStatus == WristState.ON_WRIST){
                    timeBetweenBiometricUpdatesStartTime = SystemClock.elapsedRealtime()
                }
                // This is set on any update batch, even an empty list. stopLiveWorkout reads it
                // for the biometricUpdatesReceived metric.
                firstBiometricUpdateReceived = true

                for (event in liveWorkoutUpdates) {
                    notifyAll(mapUpdateToWorkoutEvent(event))
                }
            }
        }
        try {
            currentLiveWorkoutSession = liveWorkoutClient.startLiveWorkoutSession(contentId, activityType)
            // If the client returns no session or a session without an ID, no listener is
            // registered and deRegister stays null.
            deRegister = currentLiveWorkoutSession?.workoutSessionID?.let {
                liveWorkoutClient.registerLiveWorkoutUpdateListener(workoutUpdateListener, it)
            }
            workoutSessionDurationStartTime = SystemClock.elapsedRealtime()

            if (devicePresenceStatus == WristState.ON_WRIST){
                firstBiometricUpdateStartTime = SystemClock.elapsedRealtime()
            }

            // Reached only if both the client start and the listener registration succeed. Any
            // exception on that path is reported as a failed start instead.
            onStartLiveWorkoutFinish(true, currentLiveWorkoutSession?.workoutSessionID, reactContext, viewId)
        } catch (e: Exception) {
            onStartLiveWorkoutFinish(false, null, reactContext, viewId)
        }
    }

    /**
     * Stops workout and notifies all listeners
     */
    internal suspend fun executeStopLiveWorkout(liveWorkout: LiveWorkout) {
        try {
            // The update listener is removed before the client stop, so no updates from the
            // stopping session reach listeners after COMPLETED.
            deRegister?.also {
                it.invoke()
                AxleLog.info("Playback", "[WorkoutController] Deregister data listener for LiveWorkout Session ${liveWorkout.workoutSessionID}.")
            }
            // The returned session replaces the current one, so a later state check sees the
            // client's post-stop state.
            currentLiveWorkoutSession = liveWorkoutClient.stopLiveWorkoutSession(liveWorkout.workoutSessionID, "0")
            notifyAll(WorkoutUpdateEvent.WorkoutSessionEvent(WorkoutSessionStatus.COMPLETED))
            AxleLog.info("Playback", "[WorkoutController] Stopped the LiveWorkout Session for sessionId ${liveWorkout.workoutSessionID}.")
        } catch (e: Exception) {
            notifyAll(WorkoutUpdateEvent.WorkoutSessionEvent(WorkoutSessionStatus.FAILED_TO_COMPLETE))
            AxleLog.error("PlaybackCloudLogs", "[WorkoutController] stopLiveWorkout for sessionId ${liveWorkout.workoutSessionID} " +
                    "contentId ${liveWorkout.contentID} Exception ${e.message}!"
            )
        }
    }

    // WorkoutEvent Logic
    /**
     * Allows classes to register for workout events
     */
    fun registerWorkoutListener(
        listener: WorkoutUpdateEventListener
    ): () -> Unit {
        synchronized(listeners) { listeners.add(listener) }
        AxleLog.info("Playback", "[WorkoutController] New listener subscribed")
        // The returned lambda unsubscribes this listener. Listeners is a HashSet, so registering
        // the same listener twice still gives one entry, and one removal drops it.
        return { synchronized(listeners) { listeners.remove(listener) } }
    }

    /**
     * Calls the listener's `update` method everytime a workout event goes out
     */
    fun notifyAll(event: WorkoutUpdateEvent) {
        // This iterates a copy of listeners, so a listener that unregisters itself inside onUpdate
        // does not change the set while it is being iterated.
        synchronized(listeners) { listeners.toList() }.forEach { listener -> listener.onUpdate(event) }
    }

    /**
     * Called when we want to listen and notify for device data updates
     */
    internal fun listenAndNotifyForDeviceDataUpdates() {
        unsubscribeDeviceDataHandler = deviceDataHandler.subscribe(object : DeviceDataUpdateEventListener {
            override fun onUpdate(event: DeviceDataUpdateEvent) {
                AxleLog.debug("Playback", "[WorkoutController] WorkoutController receiving device data update $event")
                if (event is DeviceDataUpdateEvent.DeviceDataEvent) {
                    val deviceOnWrist = event.presence == WristState.ON_WRIST
                    // A transition metric is emitted only when presence actually changes. The
                    // paired 1.0/0.0 values keep both counters as rates over the same samples.
                    if (devicePresenceStatus != event.presence ){
                        if (deviceOnWrist){
                            emitCountMetric(metrics, "workoutController.devicePresenceBecomesOnWrist", 1.0)
                            emitCountMetric(metrics, "workoutController.devicePresenceBecomesOffWrist", 0.0)
                        } else {
                            emitCountMetric(metrics, "workoutController.devicePresenceBecomesOffWrist", 1.0)
                            emitCountMetric(metrics, "workoutController.devicePresenceBecomesOnWrist", 0.0)
                        }
                    }

                    if (deviceOnWrist) {
                        //when the device is on wrist, abandon timers
                        timeBetweenBiometricUpdatesStartTime = null
                        firstBiometricUpdateStartTime = null
                    } else {
                        // if no biometric update has been received yet and the device is off wrist
                        // then we set a timer that is cleared when we get the first data point.
                        if (!firstBiometricUpdateReceived && currentLiveWorkoutSession != null) {
                            firstBiometricUpdateStartTime = SystemClock.elapsedRealtime()
                        }
                    }
                    deviceBatteryLevelStatus = event.batteryLevel
                    devicePresenceStatus = event.presence

                    // The band status is sent as null because this event carries only battery and
                    // presence. Listeners presumably treat null as "unchanged".
                    notifyAll(WorkoutUpdateEvent.DeviceEvent(event.batteryLevel, null, event.presence))
                }
            }
        })
    }

    /**
     * Called when we want to listen and notify for device status updates
     */
    internal fun listenAndNotifyForDeviceStatusUpdates() {
        unsubscribeDeviceStatusHandler = deviceStatusDataHandler.subscribe(object :
            DeviceBandStatusUpdateEventListener {
            override fun onUpdate(event: DeviceBandStatusUpdateEvent) {
                AxleLog.debug("Playback", "[WorkoutController] WorkoutController receiving device band status update $event")
                if (event is DeviceBandStatusUpdateEvent.DeviceBandStatusEvent) {
                    val deviceStatusConnected = event.bandStatus == BandStatus.CONNECTED
                    if (deviceBandStatus != event.bandStatus ){
                        if (deviceStatusConnected){
                            emitCountMetric(metrics, "workoutController.deviceStatusBecomesConnected", 1.0)
                            emitCountMetric(metrics, "workoutController.deviceStatusBecomesDisconnected", 0.0)
                        } else {
                            emitCountMetric(metrics, "workoutController.deviceStatusBecomesConnected", 0.0)
                            emitCountMetric(metrics, "workoutController.deviceStatusBecomesDisconnected", 1.0)
                        }
                    }

                    if (!deviceStatusConnected){
                        //when the band is not connected, abandon timers
                        timeBetweenBiometricUpdatesStartTime = null
                        firstBiometricUpdateStartTime = null
                    }
                        // Only a CONNECTED event can start the pending job, and only once, since
                        // isNew() is false after start or cancel.
                        startWorkoutWorkItem?.also {
                        if (deviceStatusConnected && it.isNew()) {
                            AxleLog.debug("Playback", "[WorkoutController] Attempting to start workout because band became connected")
                            it.start()
                            emitCountMetric(metrics, "workoutController.liveWorkoutFlow.abandoned", 0.0)
                        }
                    }

                    // The field is updated after the transition comparison above. Reordering these
                    // lines would suppress every transition metric.
                    deviceBandStatus = event.bandStatus

                    notifyAll(WorkoutUpdateEvent.DeviceEvent(null, event.bandStatus, null))
                }
            }
        })
        if (unsubscribeDeviceStatusHandler != null) {
            AxleLog.debug("Playback", "[WorkoutController] DeviceBandStatusUpdateEventListener subscribed successfully.")
        } else {
            AxleLog.error(
                "PlaybackCloudLogs",
                "[WorkoutController] Failure in subscribing DeviceBandStatusUpdateEventListener."
            )
        }
    }

    /**
     * This is called when the PlayerTimeEvent is raised and when the video postion reaches or passes
     * <Title> start time.
     */
    fun handlePlayerTimeEvent(videoPositionPassedTitle: Boolean) {
        AxleLog.info("Playback", "[WorkoutController] Video position reached or passed Title.")
        notifyAll(
            WorkoutUpdateEvent.PlayerTimeEvent(
                videoPositionPassedTitle
            )
        )
    }

    /**
     * This is called when the user preferences are set or updated
     */
    fun handleUserPreferenceSet(hideOverlaysPref: Boolean) {
        AxleLog.debug("Playback", "[WorkoutController] HideOverlaysPref changed to be $hideOverlaysPref.")
        notifyAll(WorkoutUpdateEvent.UserPreferenceSet(hideOverlaysPref))
    }

    // Helper Functions
    /**
     * does feature treatment event mapping.
     */
    internal suspend fun mapFeatureTreatmentsToWorkoutEvent (): WorkoutUpdateEvent {
        val reconnectBandTreatment = treatmentManager.getFeatureTreatment(FGSFeatureNames.WarningOverlayReconnectInstruction.featureName)
        AxleLog.info("Playback", "[WorkoutController] reconnect treatment is $reconnectBandTreatment")

        val bandConnectionTreatment = treatmentManager.getFeatureTreatment(FGSFeatureNames.DeviceConnectionImageTreatment.featureName)
        AxleLog.info("Playback", "[WorkoutController] bandConnectionTreatment treatment is $bandConnectionTreatment")

        return WorkoutUpdateEvent.FeatureTreatmentEvent(
            reconnectBandTreatment,
            bandConnectionTreatment
        )
    }


    private var lastActivityPoint: Int? = null

    /**
     *  Takes the incoming LiveWorkoutUpdate and converts it to a WorkoutUpdateEvent to return to caller.
     */
    fun mapUpdateToWorkoutEvent(
        update: LiveWorkoutUpdate
    ): WorkoutUpdateEvent {
        return when (update) {
            is LiveWorkoutUpdate.LiveHRUpdate -> {
                val zone = when (update.liveHRIntensity) {
                    LiveHRIntensity.HIGH -> HeartRateZone.INTENSE
                    LiveHRIntensity.MEDIUM -> HeartRateZone.MODERATE
                    LiveHRIntensity.LOW -> HeartRateZone.LIGHT
                    LiveHRIntensity.UNKNOWN, null -> HeartRateZone.CALCULATING
                }
                WorkoutUpdateEvent.BiometricEvent(
                    update.liveHR,
                    zone
                )
            }
            is LiveWorkoutUpdate.LiveScoreUpdate -> {
                val lifetimePoint = update.liveScore
                val previousLifetimePoint = lastActivityPoint

                // The first score has nothing to compare against, so it emits no validity metric.
                if (previousLifetimePoint != null) {
                    // Lifetime points are expected never to decrease. A decrease is only recorded
                    // as invalid; the lower value still replaces lastActivityPoint and is passed
                    // on to listeners. For example, 120 followed by 110 logs an error and sends
                    // 110.
                    if (lifetimePoint < previousLifetimePoint) {
                        AxleLog.error("Playback","[WorkoutController] Received invalid activity score that is lower than previous score")
                        emitCountMetric(metrics, "workoutController.validActivityScoreReceived", 0.0, "SuccessRate")
                    } else {
                        emitCountMetric(metrics, "workoutController.validActivityScoreReceived", 1.0, "SuccessRate")
                    }
                }
                lastActivityPoint = lifetimePoint
                firstBiometricUpdateReceived = true

                WorkoutUpdateEvent.BiometricEvent(
                    null,
                    null,
                    lifetimePoint
                )
            }
        }
    }

    /**
     * Calls the reactContext and emit the LiveWorkoutStartResult event
     */
    private fun onLiveWorkoutStartResult(
        reactContext: ReactContext,
        eventTag: Int,
        success: Boolean,
        sessionId: String?
    ) {
        reactContext.emitReactEvent(
            eventTag,
            "LiveWorkoutStartResult",
            additionalArgs = if (success) {
                // On success the sessionId can still be null if the client returned a session
                // without an ID. A failure result carries only success=false.
                listOf(
                    "success" to true,
                    "sessionId" to sessionId
                )
            } else {
                listOf(
                    "success" to false
                )
            }
        )
        emitCountMetric(metrics, "workoutController.startLiveWorkoutFlow", if (success) 1.0 else 0.0, "SuccessRate")
    }

    fun cleanUp() {
        AxleLog.debug("Playback", "[WorkoutController] Cleaning up workout controller")
        startWorkoutWorkItem?.also {
            // The start job is cancelled whether it is pending or running. A job already past its
            // client call may still have created a session, which stopLiveWorkout then stops.
            if (it.isNew() || it.isActive) {
                AxleLog.debug("Playback", "[WorkoutController] Cancelling start workout job")
                it.cancel()
            }
        }
        // The returned Job is not awaited, so the stop finishes asynchronously after cleanUp()
        // returns.
        stopLiveWorkout()
    }
}
