package com.amazon.wellness.playback.rnjwplayer

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.jwplayer.pub.view.JWPlayerView
import com.jwplayer.ui.views.CenterControlsView
import com.longtailvideo.jwplayer.R

/**
 * Built only in code with an activity, never inflated from XML, so the usual view constructors are
 * not provided.
 */
@SuppressLint("ViewConstructor")
class AxleJWPlayerView(
    appCompatActivity: AppCompatActivity,
    private val metrics: ServiceMetrics
) : JWPlayerView(appCompatActivity) {

    /**
     * Container for the overlays toggle button; its generated id is what the constraint set and
     * chain below refer to.
     */
    val overlaysToggleButtonViewPlaceholder = FrameLayout(appCompatActivity).apply {
        id = View.generateViewId()
    }

    init {
        // Audio keeps playing when the app goes to the background.
        player.allowBackgroundAudio(true)
        addCustomControls()
    }

    fun addCustomControls() {
        AxleLog.debug("Playback", "addCustomControls called.")
        val jwContainerCenterControlsView = findViewById<CenterControlsView?>(R.id.container_center_controls_view)

        // Both a missing center controls view and a refused add end setup here, leaving the stock
        // controls untouched.
        if (jwContainerCenterControlsView == null ||
            !jwContainerCenterControlsView.safeAddView(overlaysToggleButtonViewPlaceholder)
        ) {
            AxleLog.error("PlaybackCloudLogs", "Failed to attach OverlaysToggleButton")
            metrics.emitCountMetric("overlaysToggleButton.failedToAddView", 1.0)
            return
        }
        // A zero count on success gives the failure metric a denominator.
        metrics.emitCountMetric("overlaysToggleButton.failedToAddView", 0.0)

        val rightControlId = R.id.center_cast_img
        val allIDs = intArrayOf(
            // keep the order from left to right
            overlaysToggleButtonViewPlaceholder.id,
            rightControlId,
        )
        // Fresh id so the guideline cannot clash with an id in the JW layout.
        val topHorizontalControlBarGuidelineId = generateViewId()

        val controlBarConstraintSet = ConstraintSet().apply {
            // Cloning keeps every existing constraint of the JW controls; only the entries changed
            // below differ.
            clone(jwContainerCenterControlsView)
            // remove default end constraint from rightControl
            clear(rightControlId, ConstraintSet.END)
            // add margin for rightControl
            setMargin(rightControlId, ConstraintSet.END, RIGHT_CONTROLS_MARGIN_DP)
            // add a horizontal guideline near the top to place the custom controls
            create(topHorizontalControlBarGuidelineId, ConstraintSet.HORIZONTAL)
            // With a ratio of 0.08 the guideline sits 8% of the container height down from the
            // top.
            setGuidelinePercent(
                /* guidelineID = */ topHorizontalControlBarGuidelineId,
                /* ratio = */ TOP_HORIZONTAL_CONTROL_BAR_GUIDELINE_RATIO
            )
            // Top and bottom both tied to the same guideline centre the control vertically on that
            // line.
            connect(
                /* startID = */ overlaysToggleButtonViewPlaceholder.id,
                /* startSide = */ ConstraintSet.TOP,
                /* endID = */ topHorizontalControlBarGuidelineId,
                /* endSide = */ ConstraintSet.TOP
            )
            // add bottom constraint to the placeholder
            connect(
                /* startID = */ overlaysToggleButtonViewPlaceholder.id,
                /* startSide = */ ConstraintSet.BOTTOM,
                /* endID = */ topHorizontalControlBarGuidelineId,
                /* endSide = */ ConstraintSet.BOTTOM
            )
            // add top constraint to right controls
            connect(
                /* startID = */ rightControlId,
                /* startSide = */ ConstraintSet.TOP,
                /* endID = */ topHorizontalControlBarGuidelineId,
                /* endSide = */ ConstraintSet.TOP
            )
            // add bottom constraint to right controls
            connect(
                /* startID = */ rightControlId,
                /* startSide = */ ConstraintSet.BOTTOM,
                /* endID = */ topHorizontalControlBarGuidelineId,
                /* endSide = */ ConstraintSet.BOTTOM
            )
            // create a horizontal chain so that we can add an
            // extra control on the right side
            createHorizontalChain(
                /* startOfChain = */ ConstraintSet.PARENT_ID,
                /* startOfChainSide = */ ConstraintSet.LEFT,
                /* endOfChain = */ ConstraintSet.PARENT_ID,
                /* endOfChainSide = */ ConstraintSet.RIGHT,
                /* iDs = */ allIDs,
                /* weights = */ null,
                /* chainStyle = */ ConstraintSet.CHAIN_PACKED
            )
            // align the chain to the right side
            setHorizontalBias(allIDs[0], RIGHT_CONTROLS_RATIO)
        }
        // Nothing above takes effect until the set is applied to the container.
        controlBarConstraintSet.applyTo(jwContainerCenterControlsView)
    }

    /**
     * Layout requests made after attach may not trigger a pass on their own, so a full measure and
     * layout is queued after each request.
     */
    override fun requestLayout() {
        super.requestLayout()
        // Re-measure and lay out the player after each layout request.
        post(measureAndLayout)
    }

    /**
     * Measures at the current exact size, so a pass never changes the view's bounds.
     */
    private val measureAndLayout: Runnable = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }
}
