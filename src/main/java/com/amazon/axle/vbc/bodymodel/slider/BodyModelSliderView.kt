/*
 * A ConstraintLayout that draws a morphable body mesh with Filament and lets a seek bar reshape it
 * by body fat percent. On attach it binds the TextureView through UiHelper, creates a StandardView
 * and posts sliderDataLoader to a background HandlerThread. That loader builds the vertices, morph
 * targets, texture and normal map generator, then posts back to the main thread to create the
 * material and mesh and reveal the seek bar. Slider moves, touch gestures and the rotation hint
 * change morph weights, normal map or transform, then post a Choreographer callback that renders
 * one frame. The public properties must be set before attach because they are force-unwrapped
 * there and in the loader.
 */
package com.amazon.axle.vbc.bodymodel.slider

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.net.Uri
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import com.amazon.axle.vbc.R
import com.amazon.axle.vbc.bodymodel.MeshLoader
import com.amazon.axle.vbc.bodymodel.MeshTopology
import com.amazon.axle.vbc.bodymodel.filament.FilamentManager
import com.amazon.axle.vbc.bodymodel.filament.Mesh
import com.amazon.axle.vbc.bodymodel.filament.MeshIndexData
import com.amazon.axle.vbc.bodymodel.filament.MeshVertexData
import com.amazon.axle.vbc.bodymodel.filament.NormalMapMaterial
import com.amazon.axle.vbc.bodymodel.filament.StandardView
import com.amazon.axle.vbc.bodymodel.filament.ViewType
import com.amazon.axle.vbc.bodymodel.filament.createMorphableMesh
import com.amazon.axle.vbc.bodymodel.filament.loadGenericTextureMap
import com.amazon.axle.vbc.bodymodel.graphics.calculateTangentSpace
import com.amazon.axle.vbc.bodymodel.model.Betas
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.bodymodel.model.Vector
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.filament.Engine
import com.google.android.filament.RenderableManager
import com.google.android.filament.SwapChain
import com.google.android.filament.android.UiHelper
import java.io.File
import java.io.FileInputStream
import java.nio.Buffer
import kotlin.math.roundToInt

/**
 * A Filament-based view that renders the body model together with a body fat slider.
 */
class BodyModelSliderView(val reactContext: ThemedReactContext) : ConstraintLayout(reactContext) {
    /**
     * May be null; every Filament step below is guarded by a null check, and a null engine skips
     * the whole attach setup.
     */
    private val engine = FilamentManager.engine
    private val view: View =
        LayoutInflater.from(reactContext).inflate(R.layout.slider, this)
    private val uiHelper = UiHelper(UiHelper.ContextErrorPolicy.DONT_CHECK)
    private val choreographer = Choreographer.getInstance()
    /**
     * A single callback instance is reused for every redraw request.
     */
    private val frameScheduler = FrameCallback()
    /**
     * Starting yaw about the Y axis, applied to the mesh transform in createMesh and used as the
     * base angle by playRotationHint.
     */
    private val initialRotatingDegrees = -15f
    /**
     * Absolute yaw the mesh currently has, so setSliderRotation can rotate by a difference instead
     * of rebuilding the transform.
     */
    var currentRotationAngleDegrees = initialRotatingDegrees
    var gender: Gender? = null
    var betas: Betas? = null
    var verticesUrl: String? = null
    var textureMapUrl: String? = null
    var bodyFat: Float? = null
    var heightInCm: Float? = null
    var weightInKg: Float? = null
    /**
     * The two bounds set the slider range and are the denominators of the morph weights in
     * onProgressChanged.
     */
    var lowerBoundVbf: Float? = null
    var upperBoundVbf: Float? = null
    var jointMatricesAbsolutePath: String? = null
    var sm42TrisBasisVAbsolutePath: String? = null
    var enableExperimentalFeatures = false
    var rotationHintAnimator: AnimatorSet? = null
    /**
     * A var because a quit HandlerThread cannot be started again, so onDetachedFromWindow swaps in
     * a fresh one.
     */
    private var filamentSliderLoaderThread = HandlerThread("FilamentSliderThread")
    private val mainHandler = Handler(Looper.getMainLooper())
    private val analytics: AxleAnalytics = AxleAnalytics()
    /**
     * Set by any progress change and cleared in onStopTrackingTouch, so at most one analytics
     * event is logged per drag that moved the value.
     */
    private var isSliderValueChanged: Boolean = false

    private var filamentSliderHandler: Handler

    /**
     * Starting here means the handler exists from construction; later restarts happen in
     * onAttachedToWindow.
     */
    init {
        filamentSliderLoaderThread.start()
        filamentSliderHandler = Handler(filamentSliderLoaderThread.looper)
    }

    /**
     * Written on the loader thread and read on the main thread in onProgressChanged.
     */
    @Volatile
    internal var vertexCalculator: SliderVertexCalculator? = null

    private var swapChain: SwapChain? = null
    internal var filamentView: StandardView? = null

    // Skin material rendering
    internal var material: NormalMapMaterial? = null
    /**
     * Created once on the loader thread and not reset by cleanup, so it is reused across detach
     * and reattach.
     */
    internal lateinit var normalMapGenerator: NormalMapGenerator

    internal var mesh: Mesh? = null

    /**
     * When the detector consumes the event a frame is posted so rotation done by the gesture
     * listener shows on screen; without a detector nothing is consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val sliderViewGestureDetector = sliderViewGestureDetector;
        if (sliderViewGestureDetector != null && sliderViewGestureDetector.onTouchEvent(event)) {
            choreographer.postFrameCallback(frameScheduler)
            return true
        }
        return false
    }

    private var sliderViewGestureDetector: GestureDetectorCompat? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // If the engine is null none of this runs, so no gesture detector exists and the seek bar
        // keeps no listener.
        if (engine != null) {
            uiHelper.renderCallback = SurfaceCallback()
            uiHelper.isOpaque = false
            uiHelper.attachTo(view.findViewById<TextureView>(R.id.textureView))
            filamentView = StandardView(engine, ViewType.NORMAL_MAP)
            // On first attach the thread was started in init; after a detach the field holds a new
            // unstarted thread, which is started here and given a new handler.
            if (filamentSliderLoaderThread.state == Thread.State.NEW) {
                filamentSliderLoaderThread.start()
                filamentSliderHandler = Handler(filamentSliderLoaderThread.looper)
            }
            filamentSliderHandler.post(sliderDataLoader)
            val seekBar: LabeledSeekBar = view.findViewById(R.id.seekBar)
            seekBar.visibility = INVISIBLE // This will be set to visible when the slider is ready
            // Force-unwraps, so lowerBoundVbf, upperBoundVbf and bodyFat must be set before the
            // view is attached.
            seekBar.bodyFatRange = lowerBoundVbf!!..upperBoundVbf!!
            seekBar.bodyFatPercent = bodyFat!!
            val vbfAccessibilityText: TextView = view.findViewById(R.id.vbfAccessibilityText)
            enableCircumferenceTextViews()
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (!engine.isValid()) {
                        return
                    }
                    isSliderValueChanged = true
                    val bodyFatPercent = (seekBar as LabeledSeekBar).bodyFatPercent
                    vbfAccessibilityText.text =
                        String.format(resources.getString(R.string.body_fat_tts), bodyFatPercent!!.roundToInt())
                    // A new normal map is generated for every progress change so skin detail
                    // follows the body fat value.
                    val normal = normalMapGenerator.generateNormalMap(bodyFatPercent)
                    material?.setNormal(engine, normal)
                    // Weights are linear from bodyFat toward each bound, for example with bodyFat
                    // 25, bounds 10 and 40, slider 17.5 gives slim (25-17.5)/(25-10)=0.5 and plump
                    // 0, slider 32.5 gives plump (32.5-25)/(40-25)=0.5, and slider 25 gives both
                    // 0, the unmorphed mesh.
                    mesh?.let { mesh ->
                        val slimWeight = if (bodyFatPercent < bodyFat!!) {
                            (bodyFat!! - bodyFatPercent) / (bodyFat!! - lowerBoundVbf!!)
                        } else {
                            0f
                        }
                        val plumpWeight = if (bodyFatPercent > bodyFat!!) {
                            (bodyFatPercent - bodyFat!!) / (upperBoundVbf!! - bodyFat!!)
                        } else {
                            0f
                        }
                        // Circumference lines are refreshed only when the calculator exists and
                        // the feature is on; they replace primitive 1 of the renderable with LINES
                        // geometry whose index count is twice currentVertexSize.
                        if (vertexCalculator != null && CircumferenceMeshLoader.enabledCircumference()) {
                            CircumferenceMeshLoader.updateCircumferenceVertexes(
                                vertexCalculator!!.verticesAtBodyFatPercent(bodyFatPercent), engine
                            )
                            engine.renderableManager.setGeometryAt(
                                engine.renderableManager.getInstance(mesh.renderable),
                                1,
                                RenderableManager.PrimitiveType.LINES,
                                CircumferenceMeshLoader.buildCircumferenceVertexBuffer(engine),
                                CircumferenceMeshLoader.buildCircumferenceIndexBuffer(engine),
                                0,
                                CircumferenceMeshLoader.currentVertexSize * 2
                            )
                        } else if (vertexCalculator == null) {
                            AxleLog.info("BodyModelSliderView", "vertexCalculator is null")
                        }

                        // The first weight grows toward the lower bound and the second toward the
                        // upper bound; the last two are always zero.
                        engine.renderableManager.setMorphWeights(
                            engine.renderableManager.getInstance(mesh.renderable),
                            floatArrayOf(slimWeight, plumpWeight, 0f, 0f)
                        )

                        // Schedule a redraw.
                        choreographer.postFrameCallback(frameScheduler)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // Logs once per touch that changed the value, then resets the flag for the next
                // drag.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (isSliderValueChanged) {
                        //send analytics
                        analytics.logEvent(
                            "PageInteraction",
                            mapOf("event_name" to "vbc_rotate_avatar"),
                            mapOf()
                        )
                        isSliderValueChanged = false
                    }
                }

            })

            // Created last, so before a successful attach onTouchEvent has no detector and returns
            // false.
            val gestureListener = SliderViewGestureListener(this, parent)
            sliderViewGestureDetector = GestureDetectorCompat(reactContext, gestureListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frames are stopped first and pending loader tasks dropped before the thread quits and
        // the Filament objects are destroyed; the fresh unstarted thread lets the next attach
        // restart loading.
        choreographer.removeFrameCallback(frameScheduler)
        filamentSliderHandler.removeCallbacksAndMessages(null)
        filamentSliderLoaderThread.quitSafely()
        filamentSliderLoaderThread = HandlerThread("FilamentSliderThread")
        uiHelper.detach()
        cleanup()
    }

    /**
     * Renders exactly one frame per post and never reposts itself, so the view redraws only when
     * loading, the slider, a gesture or the rotation hint asks.
     */
    inner class FrameCallback : Choreographer.FrameCallback {
        private var firstRender : Boolean = true;
        override fun doFrame(frameTimeNanos: Long) {
            if (uiHelper.isReadyToRender) {
                filamentView?.let { filamentView ->
                    if (filamentView.renderer.beginFrame(swapChain!!)) {
                        filamentView.renderer.render(filamentView.view)
                        filamentView.renderer.endFrame()

                        // The flag lives in the view's single FrameCallback, so onSliderRendered
                        // is sent to JS once per view, even across reattach.
                        if (firstRender) {
                            firstRender = false
                            reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
                                getId(),
                                "onSliderRendered",
                                Arguments.createMap()
                            )
                        }
                    }
                }
            }
        }
    }

    inner class SurfaceCallback : UiHelper.RendererCallback {
        /**
         * Each new native window gets a new swap chain, and the old one is destroyed first.
         */
        override fun onNativeWindowChanged(surface: Surface) {
            swapChain?.let {
                engine?.destroySwapChain(it)
            }
            swapChain = engine?.createSwapChain(surface, uiHelper.getSwapChainFlags())
        }

        /**
         * flushAndWait makes the engine finish work on the destroyed swap chain before the surface
         * goes away.
         */
        override fun onDetachedFromSurface() {
            swapChain?.let {
                engine?.destroySwapChain(it)
                engine?.flushAndWait()
                swapChain = null
            }
        }

        override fun onResized(width: Int, height: Int) {
            filamentView?.resize(width, height)
        }
    }

    /**
     * Runs on the loader thread and builds only CPU-side data; Filament objects that need the view
     * are created in the runnable posted to mainHandler.
     */
    private val sliderDataLoader = object : Runnable {

        override fun run() {
            try {
                engine?.let { engine ->

                    vertexCalculator = SliderVertexCalculator(
                        gender!!,
                        bodyFat!!,
                        betas!!,
                        weightInKg!!,
                        heightInCm!!,
                        Uri.parse(verticesUrl!!),
                        lowerBoundVbf!!..upperBoundVbf!!,
                        jointMatricesAbsolutePath!!,
                        sm42TrisBasisVAbsolutePath!!,
                        reactContext
                    )

                    if (vertexCalculator == null) {
                        return
                    }

                    // The base mesh uses the vertices at the original body fat, which matches zero
                    // morph weights in onProgressChanged.
                    val vertices =
                        vertexCalculator!!.verticesAtBodyFatPercent(vertexCalculator!!.originalBodyFatPercent)

                    val topology = MeshTopology.getFacesAndUvs(reactContext.assets)
                    val tangents = calculateTangentSpace(vertices, topology)
                    val meshVertexData = MeshLoader.loadVertexData(
                        vertices,
                        topology,
                        tangents
                    )

                    // Circumference geometry is built only when experimental features are on;
                    // onProgressChanged checks CircumferenceMeshLoader itself before updating it.
                    if (enableExperimentalFeatures) {
                        CircumferenceMeshLoader.createCircumferenceVertexes(
                            vertices,
                            context,
                            engine
                        )
                    }


                    val meshIndexData = MeshLoader.loadIndexData(topology)

                    // Vertices at both ends of the range become the morph targets, loaded relative
                    // to the base vertices.
                    val fillVertexDataInputStream =
                        vertexCalculator!!.verticesAtBodyFatPercent(vertexCalculator!!.bodyFatPercentRange.start)
                    val morphVertexDataInputStream =
                        vertexCalculator!!.verticesAtBodyFatPercent(vertexCalculator!!.bodyFatPercentRange.endInclusive)

                    val morphData = MeshLoader.loadMorphData(
                        vertices,
                        fillVertexDataInputStream,
                        morphVertexDataInputStream,
                        topology
                    )

                    // Load the texture map from the local file
                    val rawTextureMapInputStream =
                        FileInputStream(
                            File(
                                Uri.parse(textureMapUrl).path
                            )
                        )
                    val genericTextureMap = loadGenericTextureMap(
                        gender!!,
                        rawTextureMapInputStream.use { BitmapFactory.decodeStream(it) },
                        reactContext.resources
                    )


                    // Built only on the first load; a reattach reuses the existing generator.
                    if (!this@BodyModelSliderView::normalMapGenerator.isInitialized) {
                        normalMapGenerator = NormalMapGenerator(gender!!, reactContext.assets)
                    }
                    // Create the Filament resources on the UI thread.
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            // The load can finish after the view is detached; in that case the
                            // results are dropped rather than creating Filament objects that
                            // cleanup would never release.
                            if (isAttachedToWindow) {

                                // The first normal map is for the original body fat, matching the
                                // unmorphed mesh.
                                material = NormalMapMaterial(
                                    reactContext.assets,
                                    engine,
                                    genericTextureMap,
                                    normalMapGenerator.generateNormalMap(bodyFat!!)
                                )

                                mesh =
                                    createMesh(engine, meshIndexData, meshVertexData, morphData, vertices)

                                mesh?.let { mesh ->
                                    filamentView?.scene?.addEntity(mesh.renderable)
                                }

                                // Schedule a redraw.
                                choreographer.postFrameCallback(frameScheduler)
                                // Revealed only now, so the user cannot move the slider before the
                                // mesh, material and normal map generator exist.
                                view.findViewById<LabeledSeekBar>(R.id.seekBar).visibility = VISIBLE
                            }
                        }
                    })
                }
            } catch (exception: Exception) {
                // Catches failures on the loader thread only; the main-thread creation posted
                // above runs outside this try.
                AxleLog.error("BodyModelSliderView", "Failed to initialize slider", exception)
                reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
                    getId(),
                    "onSliderError",
                    Arguments.createMap()
                )
            }
        }
    }

    /**
     * Needs material to be set first because its default instance is force-unwrapped; the
     * transform from loadTransform is rotated by initialRotatingDegrees about Y before the mesh is
     * built.
     */
    internal fun createMesh(
        engine: Engine, vertexIndexData: MeshIndexData, vertexData: MeshVertexData,
        morphData: Buffer,
        vertices: List<Vector>
    ): Mesh {
        val initialTransform = MeshLoader.loadTransform(vertices)
        Matrix.rotateM(initialTransform, 0, initialRotatingDegrees, 0f, 1f, 0f)
        return createMorphableMesh(
            engine,
            vertexIndexData,
            vertexData,
            morphData,
            vertices,
            material!!.material.defaultInstance,
            initialTransform
        )
    }

    /**
     * Rotates the existing transform by the difference from the current angle, keeping any other
     * parts of it; for example from -15 to 10 it applies 25 degrees. Does nothing, angle included,
     * while there is no mesh, and posts no frame itself.
     */
    fun setSliderRotation(degrees: Float) {
        val mesh = mesh
        if (mesh != null) {
            val transform = FloatArray(16)
            engine?.transformManager?.getTransform(engine.transformManager.getInstance(mesh.renderable),  transform)
            Matrix.rotateM(transform, 0, degrees - currentRotationAngleDegrees, 0f, 1f, 0f)
            engine?.transformManager?.setTransform(engine.transformManager.getInstance(mesh.renderable), transform)
            currentRotationAngleDegrees = degrees
        }
    }

    /**
     * After a 1500 ms delay the offset runs 0 to -50 over 800 ms, pauses 100 ms, runs -50 to 50
     * over 1600 ms, pauses 100 ms, then returns to 0 over 800 ms, so the absolute yaw swings from
     * -15 to -65, up to 35 and back to -15, about 4.9 s in all.
     */
    fun playRotationHint() {
        val animatorListener = object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                setSliderRotation(initialRotatingDegrees + (animation.animatedValue as Float))
                choreographer.postFrameCallback(frameScheduler)
            }
        }
        val firstRotation = ValueAnimator.ofFloat(0f, -50f)
        firstRotation.duration = 800
        firstRotation.addUpdateListener(animatorListener)
        val wideRotation = ValueAnimator.ofFloat(-50f, 50f)
        wideRotation.startDelay = 100
        wideRotation.duration = 1600
        wideRotation.addUpdateListener(animatorListener)
        val returnToInitialPosition = ValueAnimator.ofFloat(50f, 0f)
        returnToInitialPosition.startDelay = 100
        returnToInitialPosition.duration = 800
        returnToInitialPosition.addUpdateListener(animatorListener)

        rotationHintAnimator = AnimatorSet()
        rotationHintAnimator?.startDelay = 1500
        rotationHintAnimator?.playSequentially(firstRotation, wideRotation, returnToInitialPosition)

        rotationHintAnimator!!.start()
    }

    /**
     * Runs only with an engine; destroys the mesh, material and Filament view, while the normal
     * map generator and vertex calculator stay for a later attach.
     */
    private fun cleanup() {
        engine?.let {
            mesh?.destroy(it)
            mesh = null
            material?.cleanup(it)
            material = null
            filamentView?.cleanup()
            filamentView = null
        }

    }

    /**
     * With circumference enabled, shows the text view of each CircumferenceType; otherwise nothing
     * changes.
     */
    private fun enableCircumferenceTextViews() {

        if (CircumferenceMeshLoader.enabledCircumference()) {
            val circumferenceTextViews = ArrayList<TextView>()
            for (circumferenceType in CircumferenceType.values()) {
                circumferenceTextViews.add(view.findViewById(circumferenceType.textViewId))
                circumferenceTextViews[circumferenceTextViews.size - 1].visibility = VISIBLE
            }
        }
    }

    companion object {
    }
}
