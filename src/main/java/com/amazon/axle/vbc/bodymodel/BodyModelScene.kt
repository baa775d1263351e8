package com.amazon.axle.vbc.bodymodel

import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.net.Uri
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.amazon.axle.vbc.bodymodel.filament.BodyModelMaterial
import com.amazon.axle.vbc.bodymodel.filament.FilamentManager
import com.amazon.axle.vbc.bodymodel.filament.Mesh
import com.amazon.axle.vbc.bodymodel.filament.NormalMapMaterial
import com.amazon.axle.vbc.bodymodel.filament.StandardView
import com.amazon.axle.vbc.bodymodel.filament.ViewType
import com.amazon.axle.vbc.bodymodel.filament.createMesh
import com.amazon.axle.vbc.bodymodel.filament.loadGenericTextureMap
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.util.decryptImage
import com.google.android.filament.Engine
import com.google.android.filament.Material
import java.io.File
import java.io.FileInputStream

/**
 * Singleton scene that loads body meshes off the UI thread and attaches them to a Filament view on
 * the main thread. Obtain it through getInstance; destroy releases its Filament objects and clears
 * the singleton.
 */
class BodyModelScene private constructor(val assets: AssetManager, val engine: Engine) {
    /** [StandardView] backed by this class's [Mesh] */
    val view = StandardView(engine, ViewType.TEXTURED)

    /** Background thread which the [filamentBodyModelHandler] uses for all of its work  */
    private val filamentBodyModelThread = HandlerThread("FilamentBodyModelThread")

    /** [Handler] on the main thread to communicate with the Android UI thread  */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** [Handler] on the filament body rendering thread to perform Filament-specific work  */
    private val filamentBodyModelHandler: Handler

    /**
     * [BodyModelMaterial] which is used when rendering a body in [renderBody].
     */
    private var colorMaterial: BodyModelMaterial? = null

    /**
     * Returns the body model material which is used to display meshes on the screen.
     */
    fun getColorMaterial(): BodyModelMaterial? {
        return colorMaterial
    }

    /**
     * Sets the body model material.
     */
    fun setColorMaterial(colorMaterial: BodyModelMaterial?) {
        this.colorMaterial = colorMaterial
    }

    /**
     * [NormalMapMaterial] which is used when rendering a body in [renderGenericBody].
     */
    private var normalMapMaterial: NormalMapMaterial? = null

    /**
     * Returns the normal map material which is used to display meshes on the screen.
     */
    fun getNormalMapMaterial(): NormalMapMaterial? {
        return normalMapMaterial
    }

    /**
     * Sets the normal map material.
     */
    fun setNormalMapMaterial(normalMapMaterial: NormalMapMaterial?) {
        this.normalMapMaterial = normalMapMaterial
    }

    /** A [Mesh] which is currently being rendered with [view]  */
    private var mesh: Mesh? = null

    /** The current rotation angle of [mesh]  */
    var currentRotationAngleDegrees: Float = 25f

    /**
     * Input representing the current body a [BodyModelScene] is rendering. Used to check whether
     * or not a new body is being requested to render.
     */
    private var renderBodyInput: RenderBodyInput? = null

    /** Set once [destroy] has released this scene's Filament objects */
    @Volatile
    private var destroyed = false

    init {
        // The thread has to be started before its looper exists for the handler.
        filamentBodyModelThread.start()
        filamentBodyModelHandler = Handler(filamentBodyModelThread.looper)
    }

    /**
     * Renders a body mesh textured with the given texture map.
     * @param verticesUrl: file path to the vertices file
     * @param textureMapUrl: file path to the texture map image
     * @param onComplete function called on whether an error occurred while rendering this mesh
     */
    fun renderBody(verticesUrl: String, textureMapUrl: String, onComplete: (Exception?) -> Unit) {
        val input = RenderBodyInput(verticesUrl, textureMapUrl, false, null)
        val callback = wrappedOnComplete(input, onComplete)
        // Only render this body if it hasn't already been rendered
        if (input == renderBodyInput) {
            callback(null)
            return
        }

        // Update what the BodyModelScene is currently rendering
        renderBodyInput = input

        // Clear out any pending work and the currently rendered mesh
        filamentBodyModelHandler.removeCallbacksAndMessages(null)
        invalidateMesh()

        // Load in the texture map for this body
        val textureBitmap = try {
            FileInputStream(File(Uri.parse(textureMapUrl).path)).use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: Exception) {
            return callback(e)
        }

        // This runs later on the main thread, inside materialSupplier. The bitmap it captures is
        // decoded on the caller's thread before posting.
        val createMaterial = {
            if (colorMaterial != null) {
                // If the colorMaterial has already been created, simply update the texture map
                colorMaterial?.setTexture(engine, textureBitmap)
            } else {
                // Load in the body model material
                colorMaterial = BodyModelMaterial(assets, engine, textureBitmap)
            }
            colorMaterial?.material
        }

        // The internal renderBody overload runs on the background thread and reports through the
        // wrapped callback.
        filamentBodyModelHandler.post {
            renderBody(
                verticesUrl,
                callback,
                ViewType.TEXTURED,
                createMaterial
            )
        }
    }

    /**
     * Renders a generic body using a normal map and a generic texture map.
     * @param verticesUrl: file path to the vertices file
     * @param textureMapUrl: file path to the texture map image
     * @param onComplete: function called on whether an error occurred while rendering this mesh
     */
    fun renderGenericBody(
        verticesUrl: String,
        textureMapUrl: String,
        gender: Gender,
        resources: Resources,
        onComplete: (Exception?) -> Unit
    ) {
        val input = RenderBodyInput(verticesUrl, textureMapUrl, true, gender)
        val callback = wrappedOnComplete(input, onComplete)
        // Only render this body if it hasn't already been rendered
        if (input == renderBodyInput) {
            callback(null)
            return
        }

        // Update what the BodyModelScene is currently rendering
        renderBodyInput = input

        // Clear out any pending work and the currently rendered mesh
        filamentBodyModelHandler.removeCallbacksAndMessages(null)
        invalidateMesh()

        // For generic bodies, the bitmap, generic texture and decrypted normal map are all
        // produced on the background thread.
        filamentBodyModelHandler.post {
            try {
                // Load in the texture map for this body
                val textureBitmap = FileInputStream(File(Uri.parse(textureMapUrl).path)).use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
                val texture = loadGenericTextureMap(gender, textureBitmap, resources)

                val normalMap = assets.decryptImage(
                    "bodymodel/normals_high_$gender.png.enc",
                    BodyModelKeys.encryptionKeys
                )

                // Whether a new material is built is decided here, on the background thread. The
                // chosen supplier then runs on the main thread.
                val createMaterial = if (normalMapMaterial == null) {
                    {
                        // The first generic render creates the material. Later renders reuse it and
                        // swap only the normal and texture maps.
                        setNormalMapMaterial(NormalMapMaterial(assets, engine, texture, normalMap))
                        normalMapMaterial?.material
                    }
                } else {
                    {
                        normalMapMaterial?.let {
                            // If the material has already been created, simply update the normal map
                            // and texture map
                            it.setNormal(engine, normalMap)
                            it.setTexture(engine, texture)
                            it.material
                        }
                    }
                }

                renderBody(
                    verticesUrl,
                    callback,
                    ViewType.NORMAL_MAP,
                    createMaterial
                )
            } catch (e: Exception) {
                callback(e)
            }
        }
    }

    /**
     * Wraps an [onComplete] function and clears the associated [RenderBodyInput]
     * to support retry on error. The wrapped function is invoked on the main thread.
     */
    private fun wrappedOnComplete(input: RenderBodyInput, onComplete: (Exception?) -> Unit): (Exception?) -> Unit {
        return { e: Exception? ->
            if (e != null && input == renderBodyInput) {
                renderBodyInput = null
            }

            // Callers always receive the result on the main thread, whichever thread reported it.
            mainHandler.post {
                onComplete(e)
            }
        }
    }

    /**
     * Removes all callbacks queued on the filament body rendering thread.
     */
    fun removeCallbacks() {
        filamentBodyModelHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Body rendering function.
     *
     * @param verticesUrl: file path to the vertices file
     * @param onComplete: function called on whether an error occurred while rendering this mesh
     * @param viewType: [ViewType] which [view] will show
     * @param materialSupplier: supplier which provides the material to render on the mesh
     */
    internal fun renderBody(
        verticesUrl: String,
        onComplete: (Exception?) -> Unit,
        viewType: ViewType,
        materialSupplier: () -> Material?
    ) {
        // Parse the vertices file into a list of coordinates
        val coordinates = try {
            // The URL is parsed as a Uri, and only its path is opened as a local file.
            FileInputStream(Uri.parse(verticesUrl).path).use { stream ->
                MeshLoader.loadCoordinates(stream)
            }
        } catch (e: Exception) {
            // onComplete returns Unit, so this reports the error and leaves the function in one
            // step.
            return onComplete(e)
        }

        try {
            // Process coordinates into vertexBuffer and indexBuffer needed to construct the 3D mesh
            val facesAndUvs = MeshTopology.getFacesAndUvs(assets)
            val vertexBuffer = MeshLoader.loadVertexData(coordinates, facesAndUvs, null)
            val indexBuffer = MeshLoader.loadIndexData(facesAndUvs)

            // Do the rest of the work on the main thread
            mainHandler.post {
                // Nothing is built once the scene has been destroyed
                if (destroyed) return@post
                try {
                    // Clean up the currently rendered mesh
                    invalidateMesh()

                    // Match the filament view type to the current material
                    view.setType(viewType)

                    // When the supplier returns null, no mesh is created and onComplete is not
                    // invoked.
                    materialSupplier()?.let { materialInstance ->
                        // Determine which kind of transform to apply to position the body
                        val transform = MeshLoader.loadTransform(coordinates)

                        // Load in the filament mesh model
                        val currentRotation = currentRotationAngleDegrees
                        mesh = createMesh(
                            engine,
                            indexBuffer,
                            vertexBuffer,
                            coordinates,
                            materialInstance.defaultInstance,
                            transform
                        )
                        // The new mesh is treated as unrotated, so the angle is zeroed first.
                        // setMeshRotationDegrees then applies the whole saved angle, keeping the
                        // user's rotation across body changes. For example, a saved 25 is applied
                        // as a 25 degree turn.
                        currentRotationAngleDegrees = 0f
                        setMeshRotationDegrees(currentRotation)
                        mesh?.let { mesh -> view.scene.addEntity(mesh.renderable) }
                        onComplete(null)
                    }
                } catch (e: Exception) {
                    onComplete(e)
                }
            }
        } catch (e: Exception) {
            onComplete(e)
        }
    }

    private fun invalidateMesh() {
        mesh?.let { mesh ->
            view.scene.removeEntity(mesh.renderable)
            mesh.destroy(engine)
            this.mesh = null
        }
    }

    /**
     * Rotates the mesh about the y axis to the given angle in degrees
     */
    fun setMeshRotationDegrees(rotationDegrees: Float) {
        mesh?.let { mesh ->
            val tm = engine.transformManager
            val instance = tm.getInstance(mesh.renderable)
            val transformMatrix = FloatArray(16)
            tm.getTransform(instance, transformMatrix)
            // The rotation is relative to the matrix's current state, so only the delta is
            // applied. Going from 25 to 180 degrees rotates by 155 degrees about the y axis.
            Matrix.rotateM(
                transformMatrix, 0, rotationDegrees - currentRotationAngleDegrees,
                0f, 1f, 0f
            )
            tm.setTransform(instance, transformMatrix)
            currentRotationAngleDegrees = rotationDegrees
        }
    }

    /**
     * Resizes the view.
     */
    fun resize(width: Int, height: Int) {
        view.resize(width, height)
    }

    /**
     * Destroys filament infrastructure related to the created [BodyModelScene]
     */
    fun destroy() {
        destroyed = true
        filamentBodyModelHandler.removeCallbacksAndMessages(null)
        filamentBodyModelThread.quit()
        mesh?.destroy(engine)
        colorMaterial?.cleanup(engine)
        normalMapMaterial?.cleanup(engine)
        view.cleanup()
        // After this, getInstance builds a new scene instead of returning the destroyed one.
        clearInstance()
    }

    /**
     * Class used to store which input was last given to [BodyModelScene.renderBody]
     * or [BodyModelScene.renderGenericBody]
     */
    private data class RenderBodyInput(
        val verticesUrl: String,
        val textureMapUrl: String,
        val generic: Boolean,
        val gender: Gender?
    )

    companion object {
        @Volatile
        private var SINGLETON: BodyModelScene? = null

        /**
         * When we are rendering the model from the front, the "ideal" rotation is 0 degrees. But the
         * slight +/- buffer allows for some small tolerance.
         */
        val frontSideRotationRangeDegrees = -16f..16f

        /**
         * When we are rendering the model from the back, the "ideal" rotation is 180 degrees. But the
         * slight +/- buffer allows for some small tolerance.
         */
        val backSideRotationRangeDegrees = 164f..196f

        /**
         * Returns null until FilamentManager has an engine.
         */
        fun getInstance(assets: AssetManager): BodyModelScene? {
            val engine = FilamentManager.engine ?: return null

            return SINGLETON ?: synchronized(this) {
                BodyModelScene(assets, engine).also { SINGLETON = it }
            }
        }

        fun clearInstance() {
            synchronized(this) {
                SINGLETON = null
            }
        }
    }
}
