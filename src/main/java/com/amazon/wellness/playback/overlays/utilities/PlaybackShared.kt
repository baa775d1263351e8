/*
 * Builds one DeviceDataHandler, one DeviceStatusDataHandler and one FeatureTreatmentManager from a
 * Context so callers share them instead of constructing their own. initialize must run before any
 * getter is read. Each getter passes its backing field through getInitializedMember, which throws
 * IllegalStateException while that field is still null. Calling initialize again replaces all
 * three, so references fetched earlier keep pointing at the previous instances.
 */
package com.amazon.wellness.playback.overlays.utilities

import android.content.Context
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.playback.common.PlaybackConstants.LOG_TAG as TAG
import com.amazon.wellness.playback.devices.DeviceDataHandler
import com.amazon.wellness.playback.devices.DeviceStatusDataHandler
import com.amazon.wellness.playback.overlays.featureGating.FeatureTreatmentManager

/**
 * Denotes that the shared Playback instance has not been initialized.
 */
private const val NOT_INITIALIZED_ERR = "Shared Playback instance has not been initialized!"

/**
 * Logging sub-tag for PlaybackShared
 */
private const val SUBTAG = "[PlaybackShared]"

/**
 * Shared object that holds Playback instances used by the Player and other components to avoid
 * repetitive initialization.
 */
object PlaybackShared {
    /**
     * Null until initialize runs, and read only through the public getters below.
     */
    private var deviceDataHandlerInstance: DeviceDataHandler? = null
    private var deviceStatusDataHandlerInstance: DeviceStatusDataHandler? = null
    private var featureTreatmentManagerInstance: FeatureTreatmentManager? = null

    fun initialize(context: Context) {
        AxleLog.info(TAG, "$SUBTAG Initializing shared Playback instances.")

        deviceDataHandlerInstance = DeviceDataHandler(context)
        deviceStatusDataHandlerInstance = DeviceStatusDataHandler(context)
        featureTreatmentManagerInstance = FeatureTreatmentManager(context)
    }

    val deviceDataHandler: DeviceDataHandler get() = getInitializedMember(deviceDataHandlerInstance)

    val deviceStatusDataHandler: DeviceStatusDataHandler
        get() = getInitializedMember(deviceStatusDataHandlerInstance)

    val featureTreatmentManager: FeatureTreatmentManager
        get() = getInitializedMember(featureTreatmentManagerInstance)

    /**
     * Each successful read also writes an info log line, so every getter access is logged.
     */
    private fun <T : Any> getInitializedMember(member: T?): T {
        if (member == null) throw IllegalStateException(NOT_INITIALIZED_ERR)

        AxleLog.info(TAG, "$SUBTAG Shared Playback instance exists!.")
        return member
    }
}
