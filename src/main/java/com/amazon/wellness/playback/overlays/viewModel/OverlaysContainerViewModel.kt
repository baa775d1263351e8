package com.amazon.wellness.playback.overlays.viewModel

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.playback.common.PlaybackConstants.LOG_TAG as TAG
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.playback.overlays.data.OverlayDataRepository
import com.amazon.wellness.playback.overlays.data.OverlayDataRepositoryListener
import com.amazon.wellness.playback.overlays.data.OverlayDataRepositoryUpdateEvent
import com.amazon.wellness.playback.overlays.dataModel.BandStatus
import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState
import com.amazon.wellness.playback.overlays.dataModel.WarningOverlayType
import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus
import com.amazon.wellness.playback.overlays.dataModel.WristState
import com.amazon.wellness.playback.rnjwplayer.R
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.amazon.wellness.playback.utils.default
import java.util.concurrent.TimeUnit

/**
 * Sub-tag used for logging.
 */
private const val SUBTAG = "[OverlaysContainerViewModel]"

/**
 * The number of frames the ProgressBar should be updated at per second. This is a target
 * and is not guaranteed due to possible Handler delays.
 */
private const val PROGRESS_BAR_UPDATE_FPS = 30

/**
 * Default maximum amount for the progress bar.
 */
private const val DEFAULT_PROGRESS_BAR_MAX = 100

/**
 * Metric triggered when the connect band warning message occurs
 */
const val connectBandAtStartWarningMetric =
    "liveWorkoutSession.warningMessage.connectBandAtStart"

/**
 * Metric triggered when we have biometrics not available warning message occurs
 */
const val biometricsNotAvailableAtStartWarningMetric =
    "liveWorkoutSession.warningMessage.biometricsNotAvailableAtStart"

/**
 * Metric triggered when the warning message occurs because
 * the band is off wrist before the workout has started
 */
const val devicePresenceWarningMetric =
    "liveWorkoutSession.warningMessage.devicePresenceWarning"

/**
 * The amount of time in milliseconds a warning overlay will be displayed for.
 */
private val WARNING_OVERLAY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15)

/**
 * View model for determining Overlay related state and surfacing it to the UI.
 *
 * @param dataRepository The Workout Overlay data repository used for watching for changes to data.
 */
class OverlaysContainerViewModel(
    private val metrics: ServiceMetrics,
    val dataRepository: OverlayDataRepository
) : ViewModel() {

    /**
     * Whether to hide Overlays or not.
     */
    private val _shouldHideOverlays: MutableLiveData<Boolean> = MutableLiveData<Boolean>().default(false)
    val shouldHideOverlays: LiveData<Boolean> = _shouldHideOverlays

    /**
     * Whether to show the workout overlay or not.
     */
    private val _shouldShowWorkoutOverlay: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>().default(false)
    val shouldShowWorkoutOverlay: LiveData<Boolean> = _shouldShowWorkoutOverlay

    /**
     * Whether to show the warning overlay or not.
     */
    private val _shouldShowWarningOverlay: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>().default(false)
    val shouldShowWarningOverlay: LiveData<Boolean> = _shouldShowWarningOverlay

    /**
     * Get the type of warning overlay that should be displayed.
     */
    private val _warningType: MutableLiveData<WarningOverlayType> =
        MutableLiveData<WarningOverlayType>().default(WarningOverlayType.NONE)
    val warningType: LiveData<WarningOverlayType> = _warningType

    /**
     * Progress of the progress bar.
     */
    private val _progressCount: MutableLiveData<Int> = MutableLiveData<Int>().default(0)
    val progressCount: LiveData<Int> = _progressCount

    /**
     * Max of the progress bar.
     */
    private val _progressBarMax: MutableLiveData<Int> =
        MutableLiveData<Int>().default(DEFAULT_PROGRESS_BAR_MAX)
    val progressBarMax: LiveData<Int> = _progressBarMax

    /**
     * Instance for scheduling work on the default (main) thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Whether the biometric overlay flow has been abandoned after a biometrics not available warning
     */
    private var abandonBiometricOverlayFlow = false

    /**
     * Flag if we have displayed a warning overlay yet
     */
    private var warningHasShown = false

    /**
     * Runnable that increments the ProgressBar and will dismiss the warning overlay once the
     * ProgressBar has completed.
     */
    private inner class ProgressAndDismissWarningOverlayRunnable(progressBarFPS: Int) : Runnable {
        /**
         * The current progress count of the progress bar.
         */
        private var currentProgressCount = 0

        /**
         * How many frames it will take for the progress bar to fill all the way up.
         */
        private var framesToProgress = DEFAULT_PROGRESS_BAR_MAX

        /**
         * How many milliseconds of time pass between frame updates.
         */
        private val timePerFrame: Long = TimeUnit.SECONDS.toMillis(1) / progressBarFPS

        /**
         * Sets the max allowed value on the progress bar from a duration in milliseconds.
         */
        fun setProgressBarMaxByTimeToDismiss(timeToDismiss: Long) {
            // With 30 FPS, timePerFrame is 1000 / 30 = 33 ms (integer division), so 15000 ms gives
            // 15000 / 33 = 454 frames. The frame count is also posted as the bar maximum, so
            // progress and max share units.
            currentProgressCount = 0
            framesToProgress = (timeToDismiss.toInt() / timePerFrame.toInt())
            _progressBarMax.postValue(framesToProgress)
        }

        /**
         * Progress the ProgressBar and dismiss the warning overlay if the ProgressBar has finished.
         */
        override fun run() {
            // The post-increment compares the old count, so the last posted progress is
            // framesToProgress + 1, one past the max. Together with the ~33 ms frame this makes
            // the real duration slightly over 15 s.
            if (currentProgressCount++ <= framesToProgress) {
                _progressCount.postValue(currentProgressCount)

                handler.postDelayed(this, timePerFrame)
            } else {
                // The count is reset before dismissing so the same runnable instance can run again
                // for the next warning.
                handler.removeCallbacks(this)
                currentProgressCount = 0
                _progressBarMax.postValue(0)

                dismissWarningOverlay()
            }
        }
    }

    /**
     * Runnable that runs whenever the ProgressBar is updated and also dismisses the warning overlay
     * after the ProgressBar is full.
     */
    private val progressAndDismissWarningOverlayRunnable =
        this.ProgressAndDismissWarningOverlayRunnable(PROGRESS_BAR_UPDATE_FPS)

    /**
     * Calls to remove listener used for the data repository.
     */
    var unsubscribeDataRepository: (() -> Unit)?

    init {
        AxleLog.info(TAG, "$SUBTAG Subscribe to data repository for events")
        // Keeps the unsubscribe callback so onCleared can detach the listener; without it the
        // repository would keep this view model reachable.
        unsubscribeDataRepository = dataRepository.subscribe(object : OverlayDataRepositoryListener {
            override fun onUpdate(event: OverlayDataRepositoryUpdateEvent) {
                mapUpdateToModel(event)
            }
        })
    }

    /**
     * Map events from the workout overlay data repository to the models for this view model.
     * The event will be sliced to the only relevant event subtype.
     */
    private fun mapUpdateToModel(event: OverlayDataRepositoryUpdateEvent) {
        when (event) {
            is OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent -> {
                if (event.userPreferenceData != null) {
                    _shouldHideOverlays.postValue(event.userPreferenceData!!.hideOverlaysPref)
                }

                // Warnings and the workout overlay are only re-evaluated when session, device or
                // player data changed; a preference-only update never touches them.
                if (event.workoutSessionData != null || event.deviceSessionData != null || event.playerEventData != null) {
                    // Order sets priority: a disconnected band wins over off-wrist, which wins
                    // over biometrics failure. The first two also need warningHasShown to be
                    // false, so each fires at most once before a warning has been shown.
                    val detectedWarning = when {
                        shouldTriggerBandDisconnectedWarning() ->
                            WarningOverlayType.BAND_DISCONNECTED

                        shouldTriggerDevicePresenceWarning() ->
                            WarningOverlayType.DEVICE_NOT_PRESENT

                        shouldTriggerBiometricsNotAvailableWarning() ->
                            WarningOverlayType.BIOMETRICS_NOT_AVAILABLE

                        else -> WarningOverlayType.NONE
                    }

                    // If there is a detected warning only show it, otherwise check if the workout overlay should show.
                    _shouldShowWorkoutOverlay.postValue(
                        (detectedWarning == WarningOverlayType.NONE) && shouldShowWorkoutOverlay()
                    )

                    when (detectedWarning) {
                        WarningOverlayType.BAND_DISCONNECTED -> {
                            showWarningOverlay(detectedWarning)
                            startProgressBarAndDismiss()

                            emitCountMetric(metrics, connectBandAtStartWarningMetric, 1.0)
                        }
                        WarningOverlayType.DEVICE_NOT_PRESENT -> {
                            showWarningOverlay(detectedWarning)
                            startProgressBarAndDismiss()

                            emitCountMetric(metrics, devicePresenceWarningMetric, 1.0)
                        }
                        WarningOverlayType.BIOMETRICS_NOT_AVAILABLE -> {
                            showWarningOverlay(detectedWarning)
                            // Set after showing the warning and before the timer, so every later
                            // trigger check and shouldShowWorkoutOverlay return false for the rest
                            // of this view model's life.
                            abandonBiometricOverlayFlow = true
                            // Each warning restarts the shared runnable from zero, replacing any
                            // countdown already in progress.
                            startProgressBarAndDismiss()

                            emitCountMetric(metrics, biometricsNotAvailableAtStartWarningMetric, 1.0)
                        }
                        WarningOverlayType.NONE -> {}
                    }
                }
            }
            // do nothing
            else -> {}
        }
    }

    /**
     * Show a warning overlay of this [WarningOverlayType] and mark
     * that a warning overlay has been shown during this workout.
     */
    private fun showWarningOverlay(warningOverlayType: WarningOverlayType) {
        // Set before posting so later updates cannot re-trigger the start-of-workout warnings, and
        // so connection state changes can bring up the workout overlay.
        warningHasShown = true

        _shouldShowWarningOverlay.postValue(true)
        _warningType.postValue(warningOverlayType)
    }

    /**
     * Should the workout overlay be triggered
     */
    private fun shouldShowWorkoutOverlay(): Boolean {
        if (abandonBiometricOverlayFlow) {
            return false
        }

        val connectionState = calculateConnectionOverlayState(
            dataRepository.deviceSessionData,
            dataRepository.biometricData.heartRate
        )

        val workoutStatus = dataRepository.workoutSessionData.workoutStatus
        val videoPositionPastTitle = dataRepository.playerEventData.videoPositionPastTitle

        return when {
            // we have displayed the band connectivity overlay from the beginning of the workout and
            // a new connectivity state needs to show e.g. reconnecting
            (connectionState != ConnectionOverlayState.NONE) && warningHasShown -> true
            // the workout overlay should start after the video title
            videoPositionPastTitle && (workoutStatus == WorkoutSessionStatus.IN_PROGRESS) -> true
            else -> false
        }
    }

    /**
     * Should the warning triggered when the user disconnects their band
     * before starting a workout be triggered?
     */
    private fun shouldTriggerBandDisconnectedWarning(): Boolean {
        if (abandonBiometricOverlayFlow) {
            return false
        }

        val workoutNotStarted =
            dataRepository.workoutSessionData.workoutStatus == WorkoutSessionStatus.NOT_STARTED
        val zhpDisconnected =
            dataRepository.deviceSessionData.bandStatus == BandStatus.DISCONNECTED

        return workoutNotStarted && zhpDisconnected && !warningHasShown
    }

    /**
     * Only show a warning that biometrics are not currently available if the status is fail to start
     */
    private fun shouldTriggerBiometricsNotAvailableWarning(): Boolean {
        if (abandonBiometricOverlayFlow) {
            return false
        }

        return dataRepository.workoutSessionData.workoutStatus == WorkoutSessionStatus.FAILED_TO_START
    }

    /**
     * Only show a warning when the connected band is off wrist before the workout has started
     */
    private fun shouldTriggerDevicePresenceWarning(): Boolean {
        if (abandonBiometricOverlayFlow) {
            return false
        }

        val bandStatus = dataRepository.deviceSessionData.bandStatus
        val workoutStatus = dataRepository.workoutSessionData.workoutStatus
        val isOffWrist = dataRepository.deviceSessionData.presence == WristState.OFF_WRIST

        return (isOffWrist && bandStatus == BandStatus.CONNECTED && workoutStatus == WorkoutSessionStatus.NOT_STARTED && !warningHasShown)
    }

    /**
     * Get the device connect text for the warning overlay.
     */
    fun getConnectDeviceText(warningOverlayType: WarningOverlayType?, context: Context): String {
        if (warningOverlayType != null) {
            // map from feature treatments to internal treatments
            val warningTreatment =
                mapReconnectWarningTreatment(dataRepository.featureTreatmentData.reconnectWarningTreatment)
            AxleLog.info(TAG, "reconnect warning treatment is $warningTreatment")

            // Every non-null warning type, including NONE, uses the feature treatment; null always
            // gets the sync-settings text.
            return context.getString(
                when (warningTreatment) {
                    ReconnectWarningTreatment.DOUBLE_PRESS_INSTRUCTION -> R.string.playback_overlay_device_reconnect_device_description_double_press
                    ReconnectWarningTreatment.SYNC_SETTINGS_INSTRUCTION -> R.string.playback_overlay_device_reconnect_device_description_sync_settings
                    else -> R.string.playback_overlay_device_reconnect_device_description_sync_settings
                }
            )
        }

        return context.getString(R.string.playback_overlay_device_reconnect_device_description_sync_settings)
    }

    /**
     * Get the device warning overlay icon based on the warning type and treatment.
     */
    fun getWarningDeviceIcon(
        warningOverlayType: WarningOverlayType?,
        context: Context
    ): Drawable? {
        val bandDisconnectImageTreatment =
            mapDeviceImageTreatment(dataRepository.featureTreatmentData.bandConnectionTreatment)

        // Only BAND_DISCONNECTED with NO_SCREEN_DEVICE yields a different icon; every other
        // combination and null share the disconnected view icon.
        val drawableResId =
            if (warningOverlayType != null) {
                when (warningOverlayType) {
                    WarningOverlayType.BAND_DISCONNECTED ->
                        when (bandDisconnectImageTreatment) {
                            OverlayDeviceImageTreatment.NO_SCREEN_DEVICE -> R.drawable.icon_axle_disabled_white
                            OverlayDeviceImageTreatment.DEVICE_WITH_SCREEN -> R.drawable.icon_halo_view_disconnected
                            OverlayDeviceImageTreatment.UNKNOWN -> R.drawable.icon_halo_view_disconnected
                        }
                    WarningOverlayType.BIOMETRICS_NOT_AVAILABLE,
                    WarningOverlayType.DEVICE_NOT_PRESENT,
                    WarningOverlayType.NONE -> R.drawable.icon_halo_view_disconnected
                }
            } else {
                R.drawable.icon_halo_view_disconnected
            }

        return ContextCompat.getDrawable(context, drawableResId)
    }

    /**
     * Make necessary data updates for dismissing a warning overlay.
     */
    fun dismissWarningOverlay() {
        _shouldShowWarningOverlay.postValue(false)
        _warningType.postValue(WarningOverlayType.NONE)
        // Re-evaluated on dismissal because the workout overlay was held back while the warning
        // was showing.
        _shouldShowWorkoutOverlay.postValue(shouldShowWorkoutOverlay())
    }

    /**
     * Start running a [ProgressAndDismissWarningOverlayRunnable] that will update the ProgressBar.
     * The warning overlay will be dismissed after the full duration of the ProgressBar.
     */
    fun startProgressBarAndDismiss() {
        handler.removeCallbacks(progressAndDismissWarningOverlayRunnable)
        progressAndDismissWarningOverlayRunnable.setProgressBarMaxByTimeToDismiss(
            WARNING_OVERLAY_TIMEOUT_MS
        )
        // Runs on the main looper, so progress updates and the dismissal happen on the main thread
        // even when repository events arrive elsewhere.
        handler.post(progressAndDismissWarningOverlayRunnable)
    }

    /**
     * Clean up.
     */
    override fun onCleared() {
        AxleLog.debug(TAG, "$SUBTAG Overlays container view model onCleared called")

        super.onCleared()

        // Pending runnable posts are not removed here, so a running countdown can still post
        // values after clearing.
        unsubscribeDataRepository?.let {
            AxleLog.debug(TAG, "$SUBTAG Unsubscribed data repository listener")
            it.invoke()
        }
    }
}
