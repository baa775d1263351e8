package com.amazon.wellness.playback.overlays.viewModel

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.playback.overlays.data.OverlayDataRepository
import com.amazon.wellness.playback.overlays.data.OverlayDataRepositoryListener
import com.amazon.wellness.playback.overlays.data.OverlayDataRepositoryUpdateEvent
import com.amazon.wellness.playback.overlays.dataModel.BandStatus
import com.amazon.wellness.playback.overlays.dataModel.BatteryStatus
import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState
import com.amazon.wellness.playback.overlays.dataModel.HeartRateZone
import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus
import com.amazon.wellness.playback.overlays.utilities.convertBatteryLevelToBatteryStatus
import com.amazon.wellness.playback.rnjwplayer.R
import com.amazon.wellness.playback.utils.default

/**
 * ViewModel for managing workout overlay UI state and data binding.
 *
 * Provides reactive LiveData for biometric metrics (heart rate, battery) and 
 * connection status. Handles overlay visibility logic based on workout state
 * and data availability.
 */
class WorkoutOverlayViewModel(
    val dataRepository: OverlayDataRepository
) : ViewModel() {

    /**
     * Holds the callback returned by subscribe; onCleared calls it to detach the listener.
     */
    var unsubscribeDataRepository: (() -> Unit)? = null
    /**
     * Cached result of shouldShowConnectionOverlay, set in mapUpdateToModel before the heart rate
     * and zone checks that read it.
     */
    var showConnectionOverlayState: Boolean = false

    // Visibility flags default to false
    private val _shouldShowConnectionOverlay = MutableLiveData<Boolean>().default(false)
    val shouldShowConnectionOverlay: LiveData<Boolean> = _shouldShowConnectionOverlay

    private val _shouldShowBatteryOverlay = MutableLiveData<Boolean>().default(false)
    val shouldShowBatteryOverlay: LiveData<Boolean> = _shouldShowBatteryOverlay

    private val _shouldShowHeartRateOverlay = MutableLiveData<Boolean>().default(false)
    val shouldShowHeartRateOverlay: LiveData<Boolean> = _shouldShowHeartRateOverlay

    private val _shouldShowHeartRateZoneOverlay = MutableLiveData<Boolean>().default(false)
    val shouldShowHeartRateZoneOverlay: LiveData<Boolean> = _shouldShowHeartRateZoneOverlay

    /**
     * No default, so observers see null until the first non-null heart rate arrives.
     */
    private val _heartRate: MutableLiveData<Int?> = MutableLiveData()
    val heartRate: LiveData<Int?> = _heartRate

    // Start with CALCULATING until first data arrives
    private val _heartRateZone: MutableLiveData<HeartRateZone> =
        MutableLiveData<HeartRateZone>().default(HeartRateZone.CALCULATING)
    val heartRateZone: LiveData<HeartRateZone> = _heartRateZone

    private val _batteryLevel: MutableLiveData<Int?> = MutableLiveData()
    val batteryLevel: LiveData<Int?> = _batteryLevel

    /**
     * No default; stays unset until a battery level is received.
     */
    private val _batteryStatus: MutableLiveData<BatteryStatus> = MutableLiveData<BatteryStatus>()
    val batteryStatus: LiveData<BatteryStatus> = _batteryStatus

    private val _bandStatus: MutableLiveData<BandStatus> =
        MutableLiveData<BandStatus>().default(BandStatus.UNKNOWN)
    val bandStatus: LiveData<BandStatus> = _bandStatus

    private val _connectionOverlayState: MutableLiveData<ConnectionOverlayState> =
        MutableLiveData<ConnectionOverlayState>().default(ConnectionOverlayState.NONE)
    val connectionOverlayState: LiveData<ConnectionOverlayState> = _connectionOverlayState

    /**
     * Subscribe to data repository updates and begin listening for metric changes.
     * Called automatically on view model initialization.
     */
    init {
        AxleLog.info("Playback", "$SUBTAG Subscribe to data repository for events")
        // The listener captures this view model, so it must be released in onCleared to avoid
        // leaking it through the repository.
        unsubscribeDataRepository = dataRepository.subscribe(object : OverlayDataRepositoryListener {
            override fun onUpdate(event: OverlayDataRepositoryUpdateEvent) {
                mapUpdateToModel(event)
            }
        })
    }

    /**
     * Determines whether the connection overlay should be visible.
     * Shows when device has explicit connection issues (disconnected, calibrating, not detected).
     */
    fun shouldShowConnectionOverlay(): Boolean {
        // Reads the repository's current snapshot rather than the event, so it reflects all data
        // merged so far.
        return calculateConnectionOverlayState(
            dataRepository.deviceSessionData,
            dataRepository.biometricData.heartRate
        ) != ConnectionOverlayState.NONE
    }

    /**
     * Determines whether the heart rate overlay should be visible.
     * Only displays during active workouts when connection overlay is not shown
     * and valid heart rate data is available (non-null and greater than 0).
     */
    fun shouldShowHeartRateOverlay(): Boolean {
        val heartRate = dataRepository.biometricData.heartRate
        val workoutStatus = dataRepository.workoutSessionData.workoutStatus
        // A heart rate of 0 is hidden here, although calculateConnectionOverlayState treats it as
        // a valid reading.
        return !showConnectionOverlayState &&
            workoutStatus == WorkoutSessionStatus.IN_PROGRESS &&
            heartRate != null &&
            heartRate > 0
    }

    /**
     * Determines whether the heart rate zone overlay should be visible.
     * Only displays during active workouts when connection overlay is not shown
     * and heart rate zone calculation is complete (not CALCULATING).
     */
    fun shouldShowHeartRateZoneOverlay(): Boolean {
        val heartRateZone = dataRepository.biometricData.heartRateZone
        val workoutStatus = dataRepository.workoutSessionData.workoutStatus
        // The heart rate and zone overlays are suppressed whenever the connection overlay is
        // visible, so only one of them shows at a time.
        return !showConnectionOverlayState &&
            workoutStatus == WorkoutSessionStatus.IN_PROGRESS &&
            heartRateZone != null
            && heartRateZone != HeartRateZone.CALCULATING
    }

    /**
     * Returns appropriate device icon based on current connection state.
     * Maps connection status to the corresponding device icon.
     */
    fun getDeviceIcon(
        connectionOverlayState: ConnectionOverlayState?,
        context: Context
    ): Drawable? {
        val treatment = mapDeviceImageTreatment(
            dataRepository.featureTreatmentData.bandConnectionTreatment
        )

        // NONE and CALIBRATING share the same connected icons; unknown treatments fall back to the
        // screen-device images.
        return ContextCompat.getDrawable(
            context,
            when (connectionOverlayState) {
                ConnectionOverlayState.NONE -> {
                    when (treatment) {
                        OverlayDeviceImageTreatment.NO_SCREEN_DEVICE -> R.drawable.icon_axle_white
                        OverlayDeviceImageTreatment.DEVICE_WITH_SCREEN -> R.drawable.icon_halo_view
                        else -> R.drawable.icon_halo_view
                    }
                }
                ConnectionOverlayState.CALIBRATING -> {
                    when (treatment) {
                        OverlayDeviceImageTreatment.NO_SCREEN_DEVICE -> R.drawable.icon_axle_white
                        OverlayDeviceImageTreatment.DEVICE_WITH_SCREEN -> R.drawable.icon_halo_view
                        else -> R.drawable.icon_halo_view
                    }
                }
                ConnectionOverlayState.DISCONNECTED -> {
                    when (treatment) {
                        OverlayDeviceImageTreatment.NO_SCREEN_DEVICE -> R.drawable.icon_axle_disabled_white
                        OverlayDeviceImageTreatment.DEVICE_WITH_SCREEN -> R.drawable.icon_halo_view_disconnected
                        else -> R.drawable.icon_halo_view_disconnected
                    }
                }
                // NOT_DETECTED ignores the treatment and always uses the heart rate icon.
                ConnectionOverlayState.NOT_DETECTED -> R.drawable.icon_heart_rate_white
                else -> R.drawable.icon_halo_view
            }
        )
    }

    /**
     * Provides user-friendly status text for connection states.
     * Maps internal connection states to localized display messages.
     */
    fun getConnectionText(
        connectionOverlayState: ConnectionOverlayState?,
        context: Context
    ): String {
        // NONE and null fall through to the sample text string.
        return context.getString(
            when (connectionOverlayState) {
                ConnectionOverlayState.CALIBRATING -> R.string.playback_overlay_device_calibrating
                ConnectionOverlayState.DISCONNECTED -> R.string.playback_overlay_device_disconnected
                ConnectionOverlayState.NOT_DETECTED -> R.string.playback_overlay_device_not_detected
                else -> R.string.playback_overlay_sample_text
            }
        )
    }

    /**
     * Determines whether the battery overlay should be visible.
     * Only displays during active workouts when battery level is available,
     * not in normal range, and device is not disconnected.
     */
    fun shouldShowBatteryOverlay(): Boolean {
        val batteryLevel = dataRepository.deviceSessionData.batteryLevel
        val workoutStatus = dataRepository.workoutSessionData.workoutStatus
        // Battery warnings stay hidden while disconnected, since the level may be stale then.
        return batteryLevel != null &&
            workoutStatus == WorkoutSessionStatus.IN_PROGRESS &&
            convertBatteryLevelToBatteryStatus(batteryLevel) != BatteryStatus.NORMAL &&
            !isDisconnected()
    }

    /**
     * Cleanup on view model destruction.
     * Unsubscribes from the data repository.
     */
    override fun onCleared() {
        AxleLog.debug("Playback", "$SUBTAG Workout overlay view model onCleared called")
        super.onCleared()
        // Null if subscribe was never assigned; the callback is run at most once per clear.
        unsubscribeDataRepository?.let {
            AxleLog.debug("Playback", "$SUBTAG Unsubscribed data repository listener")
            it()
        }
    }

    /**
     * Updates view model LiveData based on incoming data repository events.
     * Calculates overlay visibility and state based on current metrics.
     */
    private fun mapUpdateToModel(event: OverlayDataRepositoryUpdateEvent) {
        when (event) {
            is OverlayDataRepositoryUpdateEvent.WorkoutOverlayUpdateEvent -> {
                // Heart rate and zone are posted only when non-null, so a partial update keeps the
                // last shown value instead of clearing it.
                event.let { workoutUpdate ->
                    val currentHeartRate = workoutUpdate.biometricData?.heartRate
                    val currentHeartRateZone = workoutUpdate.biometricData?.heartRateZone

                    if (currentHeartRate != null) {
                        _heartRate.postValue(currentHeartRate)
                    }

                    if (currentHeartRateZone != null) {
                        _heartRateZone.postValue(currentHeartRateZone)
                    }
                }

                // A null deviceSessionData or batteryLevel leaves the previous battery values in
                // place.
                if (event.deviceSessionData != null) {
                    val batteryLevel = event.deviceSessionData?.batteryLevel

                    batteryLevel?.let {
                        AxleLog.debug(
                            "Playback",
                            "$SUBTAG Battery level is " +
                                convertBatteryLevelToBatteryStatus(batteryLevel)
                        )
                        _batteryLevel.postValue(batteryLevel)
                        _batteryStatus.postValue(convertBatteryLevelToBatteryStatus(batteryLevel))
                    }
                }

                // State is computed from the repository snapshot, not the event fields, so it
                // matches the checks below.
                _connectionOverlayState.postValue(
                    calculateConnectionOverlayState(
                        dataRepository.deviceSessionData,
                        dataRepository.biometricData.heartRate
                    )
                )
                // Cache connection overlay state for other overlay visibility checks
                showConnectionOverlayState = shouldShowConnectionOverlay()
                // postValue runs asynchronously, so observers may see these flags after, and in a
                // different frame from, the state above.
                _shouldShowConnectionOverlay.postValue(showConnectionOverlayState)
                // These checks read showConnectionOverlayState, so they must run after it is
                // updated on the line above.
                _shouldShowHeartRateOverlay.postValue(shouldShowHeartRateOverlay())
                _shouldShowHeartRateZoneOverlay.postValue(shouldShowHeartRateZoneOverlay())
                _shouldShowBatteryOverlay.postValue(shouldShowBatteryOverlay())
            }
        }
    }

    private fun isDisconnected(): Boolean {
        val currentBandStatus = dataRepository.deviceSessionData.bandStatus
        return currentBandStatus == BandStatus.DISCONNECTED
    }
}

private const val SUBTAG: String = "[WorkoutOverlayViewModel]"
