package com.amazon.axle.vbc.bodymodel.slider

import android.animation.AnimatorSet
import android.content.res.Resources
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewParent

import com.amazon.wellness.platform.analytics.AxleAnalytics
import kotlin.math.abs

/**
 * SliderViewGestureListener detects and marks when the user interacts with the body slider.
 * It implements & detects the horizontal gesture associated with the user, and disables the parent page's
 * touch intercept.
 */
class SliderViewGestureListener(
    private val sliderView: BodyModelSliderView,
    private val viewParent: ViewParent
) : GestureDetector.SimpleOnGestureListener() {

    // Whenever the user "downs" the screen, a new gesture should be assumed.
    private var currentlyScrolling = false

    private val analytics = AxleAnalytics()

    override fun onDown(event: MotionEvent?): Boolean {
        // Also, this is when we should stop the animation
        currentlyScrolling = false
        // A new touch stops the rotation hint so it cannot fight the user's drag.
        if (sliderView.rotationHintAnimator?.isStarted == true) {
            sliderView.rotationHintAnimator?.cancel()
        }

        // Allow the parent scrollview to intercept the touches if the user tries to scroll vertically
        viewParent.requestDisallowInterceptTouchEvent(false)

        /*
         {@link android.view.GestureDetector$SimpleOnGestureListener.onDown(Motionevent)} should usually
         return true since we want to start the interaction.
        */
        return true
    }

    // When a horizontal scroll starts, the parent is not allowed to intercept the touches; the
    // next "down" event allows it again.
    //
    // distanceX is how far their finger has moved since the last scroll event
    //
    // Scrolling across the full screen width rotates the model by 180 degrees
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?,
                          distanceX: Float, distanceY: Float): Boolean {
        // Only horizontal movement rotates the model
        if (abs(distanceX) > abs(distanceY)) {

            // Analytics and the intercept lock happen once per gesture, on its first horizontal
            // scroll.
            if (!currentlyScrolling) {
                analytics.logEvent("PageInteraction",
                    mapOf("event_name" to "vbc_user_rotated_slider"), emptyMap())

                // Prevents the touch events from being intercepted by the parent
                viewParent.requestDisallowInterceptTouchEvent(true)
                // Further scroll events belong to the same gesture
                currentlyScrolling = true
            }
            // A full screen width rotates 180 degrees; the negative sign turns the model with the
            // finger, since distanceX is positive when moving left.
            val rotationAngle = sliderView.currentRotationAngleDegrees +
                    ((-180f) / Resources.getSystem().displayMetrics.widthPixels * distanceX)
            sliderView.setSliderRotation(rotationAngle)
        }

        // Vertical scrolls are also consumed here, though the parent may still intercept them
        // until a horizontal scroll locks it out.
        return true
    }
}
