/*
 * Shows the shared BodyModelScene on a TextureView through Filament, and reports the outcome to
 * React. When the view is attached, it attaches a UiHelper, starts loading the mesh from the
 * properties React has set, and builds a gesture detector over the scene. SurfaceCallback keeps
 * one SwapChain matched to the native window. FrameCallback draws a single frame each time it is
 * posted: after a successful load, after a handled touch, and on each step of the rotation hint.
 * The first drawn frame sends onBodyModelRendered; a load failure sends onBodyModelError.
 */
package com.amazon.axle.vbc.bodymodel

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.Choreographer
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import androidx.core.view.GestureDetectorCompat
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.filament.SwapChain
import com.google.android.filament.android.UiHelper

class BodyModelSceneView(private val reactContext: ThemedReactContext) : TextureView(reactContext) {
    /**
     * Attached in onAttachedToWindow and detached in onDetachedFromWindow; its isReadyToRender
     * gates every frame.
     */
    val uiHelper = UiHelper(UiHelper.ContextErrorPolicy.DONT_CHECK)

    private val choreographer = Choreographer.getInstance()

    /**
     * Set from React props by BodyModelViewManager, and all four must be non-null before attach,
     * because onAttachedToWindow reads them with !!.
     */
    var verticesUrl: String? = null
    var textureMapUrl: String? = null
    var gender: Gender? = null
    var useGenericTexture: Boolean? = null

    /**
     * Null until a native window arrives and again after the surface detaches; doFrame only
     * dereferences it once UiHelper reports it is ready.
     */
    private var swapChain: SwapChain? = null

    /**
     * Holds the last hint started by tryRotationHint, so that a touch can cancel it.
     */
    private var rotationHintAnimator: AnimatorSet? = null
    private var bodyModelGestureDetector: GestureDetectorCompat? = null

    /**
     * One reused instance, so that removeFrameCallback in onDetachedFromWindow can withdraw a
     * frame that is already posted.
     */
    private val frameScheduler = FrameCallback()

    inner class SurfaceCallback : UiHelper.RendererCallback {
        private val bodyModelScene = BodyModelScene.getInstance(reactContext.assets)

        override fun onNativeWindowChanged(surface: Surface) {
            // The old chain is destroyed before a new one is created, so the view holds at most
            // one swap chain.
            swapChain?.let { bodyModelScene?.engine?.destroySwapChain(it) }
            swapChain = bodyModelScene?.engine?.createSwapChain(surface, uiHelper.swapChainFlags)
        }

        override fun onDetachedFromSurface() {
            swapChain?.let {
                bodyModelScene?.engine?.destroySwapChain(it)
                // Block until the engine has executed the pending commands
                bodyModelScene?.engine?.flushAndWait()
                // Cleared so that a later window change does not destroy the same chain a second
                // time.
                swapChain = null
            }
        }

        override fun onResized(width: Int, height: Int) {
            bodyModelScene?.resize(width, height)
        }
    }

    /**
     * Draws exactly one frame per post and never reposts itself, so the scene only redraws when
     * some caller posts it.
     */
    inner class FrameCallback : Choreographer.FrameCallback {
        private var firstRender = true

        override fun doFrame(frameTimeNanos: Long) {
            // A frame posted before a surface exists is dropped, not retried.
            if (uiHelper.isReadyToRender) {
                BodyModelScene.getInstance(reactContext.assets)?.let { bodyModelScene ->
                    if (bodyModelScene.view.renderer.beginFrame(swapChain!!)) {
                        bodyModelScene.view.renderer.render(bodyModelScene.view.view)
                        bodyModelScene.view.renderer.endFrame()
                        // The flag lives on this view's callback, so each view sends
                        // onBodyModelRendered once, after its first completed frame.
                        if (firstRender) {
                            firstRender = false
                            val event = Arguments.createMap()
                            reactContext.getJSModule(RCTEventEmitter::class.java)
                                .receiveEvent(id, "onBodyModelRendered", event)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the detector consumes the event, then posts a frame to draw whatever
     * the gesture listener changed; before attach the detector is null and touches are not
     * handled.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // If a touchEvent comes in while the rotation hint is running, cancel it immediately
        if (rotationHintAnimator?.isStarted == true) {
            // After cancel the animator sends no more updates, so the mesh stays at the last angle
            // applied.
            rotationHintAnimator?.cancel()
        }
        return if (bodyModelGestureDetector?.onTouchEvent(event) == true) {
            choreographer.postFrameCallback(frameScheduler)
            true
        } else {
            false
        }
    }

    /**
     * Sets the render callback and opacity before attachTo, then starts loading with the
     * properties set by React.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        uiHelper.renderCallback = SurfaceCallback()
        uiHelper.isOpaque = false
        uiHelper.attachTo(this)

        val bodyModelScene = BodyModelScene.getInstance(reactContext.assets)

        // A null exception means the load succeeded; the isAttachedToWindow check skips the first
        // frame if the view was detached while loading.
        val onSuccessfulMeshLoad = { e: Exception? ->
            if (e == null) {
                // Initial render
                if (isAttachedToWindow) {
                    choreographer.postFrameCallback(frameScheduler)
                }
            } else {
                AxleLog.error("BodyModelScene", "Failed to render mesh", e)
                val event = Arguments.createMap()
                reactContext.getJSModule(RCTEventEmitter::class.java)
                    .receiveEvent(this.id, "onBodyModelError", event)
            }
        }
        // The generic path also passes gender and resources; a property that was never set throws
        // a NullPointerException here.
        if (useGenericTexture!!) {
            bodyModelScene?.renderGenericBody(verticesUrl!!, textureMapUrl!!, gender!!, resources, onSuccessfulMeshLoad)
        } else {
            bodyModelScene?.renderBody(verticesUrl!!, textureMapUrl!!, onSuccessfulMeshLoad)
        }

        // The listener gets the scene and the parent view; with no scene there is no detector, and
        // touches go unhandled.
        bodyModelScene?.let { scene ->
            bodyModelGestureDetector = GestureDetectorCompat(reactContext, BodyModelGestureListener(scene, parent))
        }
        // Start at a 25 degree camera rotation
        bodyModelScene?.apply { currentRotationAngleDegrees = 25f }
    }

    /**
     * Stops the scene's callbacks and any posted frame before detaching UiHelper from the view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        BodyModelScene.getInstance(reactContext.assets)?.removeCallbacks()
        choreographer.removeFrameCallback(frameScheduler)

        uiHelper.detach()
    }

    /**
     * Runs only while the angle is exactly 25f, the value set on attach; otherwise it does
     * nothing. After a 1000 ms delay it plays 0 to range start over 400 ms, then range start to
     * range end over 800 ms, then back to 0 over 400 ms, with 50 ms gaps, about 2700 ms in all.
     */
    fun tryRotationHint() {
        BodyModelScene.getInstance(reactContext.assets)?.let { bodyModelScene ->
            if (bodyModelScene.currentRotationAngleDegrees == 25f) {
                // All three animators share this listener; each tick posts a frame because nothing
                // else drives redraws.
                val updateListener = object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        val value = animator.animatedValue as Float
                        bodyModelScene.setMeshRotationDegrees(value)
                        choreographer.postFrameCallback(frameScheduler)
                    }
                }

                // Play a multi-stage rotation hint animation
                val hintRotateToRangeStart =
                    ValueAnimator.ofFloat(
                        0f,
                        BodyModelScene.frontSideRotationRangeDegrees.start
                    ).apply {
                        this.duration = 400
                        this.addUpdateListener(updateListener)
                    }

                val hintRotateAcrossRange =
                    ValueAnimator.ofFloat(
                        BodyModelScene.frontSideRotationRangeDegrees.start,
                        BodyModelScene.frontSideRotationRangeDegrees.endInclusive
                    ).apply {
                        this.startDelay = 50
                        this.duration = 800
                        this.addUpdateListener(updateListener)
                    }

                val hintRotateBackToZero =
                    ValueAnimator.ofFloat(
                        BodyModelScene.frontSideRotationRangeDegrees.endInclusive,
                        0f
                    ).apply {
                        this.startDelay = 50
                        this.duration = 400
                        this.addUpdateListener(updateListener)
                    }

                rotationHintAnimator =
                    AnimatorSet().apply {
                        this.startDelay = 1000
                        this.playSequentially(
                            hintRotateToRangeStart,
                            hintRotateAcrossRange,
                            hintRotateBackToZero
                        )
                        // The set is stored before it runs so that onTouchEvent can cancel it.
                        start()
                    }
            }
        }
    }

}
