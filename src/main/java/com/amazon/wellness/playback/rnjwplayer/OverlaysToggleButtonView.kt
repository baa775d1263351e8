package com.amazon.wellness.playback.rnjwplayer

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.playback.liveWorkout.WorkoutController

/**
 * Built only from code with its dependencies, so the XML-inflation constructor is deliberately
 * absent.
 */
@SuppressLint("ViewConstructor")
class OverlaysToggleButtonView(
    context: Context,
    private val metrics: ServiceMetrics,
    private val workoutController: WorkoutController
) : AppCompatImageView(context) {
    val SUBTAG = "OverlaysToggleButton"

    init {
        // A generated id keeps this view distinct from siblings in the parent layout.
        id = ImageView.generateViewId()
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Starts in the shown-overlays state, matching userPrefHideBiometricOverlays defaulting to
        // false.
        setImageResource(R.drawable.ic_icon_heart_rate_brand300)
    }

    private var userPrefHideBiometricOverlays: Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is attached only while on a window and removed on detach, so a detached
        // view never reacts to clicks.
        setOnClickListener {
            overlaysToggleButtonPressed()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setOnClickListener(null)
    }

    /**
     * This method runs when the user turns off overlays
     *
     */
    fun turnOffOverlays() {
        // The flag, controller, icon and metric are changed together so the button state and the
        // controller preference stay in step.
        userPrefHideBiometricOverlays = true
        workoutController.handleUserPreferenceSet(true)
        setImageResource(R.drawable.icon_heart_rate_white)
        this.metrics.emitCountMetric("biometricOverlays.hideOverlaysPreferenceSet", 1.0)
    }

    /**
     * This method runs when the user turns on overlays.
     *
     */
    fun turnOnOverlays() {
        userPrefHideBiometricOverlays = false
        workoutController.handleUserPreferenceSet(false)
        setImageResource(R.drawable.ic_icon_heart_rate_brand300)
        this.metrics.emitCountMetric("biometricOverlays.showOverlaysPreferenceSet", 1.0)
    }

    /**
     * This method runs when the user interacts with the hide overlays button.
     *
     * If the user was seeing the WO overlay view, the user is now hiding the overlay. If the user was hiding overlays,
     * then the user is now seeing the overlay view.
     */
    private fun overlaysToggleButtonPressed() {
        AxleLog.debug("Playback", "$SUBTAG overlayToggleButton pressed!")

        // The current preference decides the action, so each press flips between hidden and shown.
        when(userPrefHideBiometricOverlays) {
            true -> {
                turnOnOverlays()
            }
            false -> {
                turnOffOverlays()
            }
        }

        // Emitted for every press, on top of the show or hide metric from the branch taken.
        this.metrics.emitCountMetric("biometricOverlays.toggleButtonPressed", 1.0)
    }
}
