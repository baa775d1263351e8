/*
 * Owns a renderer, scene, view and camera created from one engine, plus a light set chosen by view
 * type. The constructor wires the camera and scene into a view cleared to transparent black.
 * setType swaps the light set. resize is the only place that sets the camera projection and the
 * viewport. cleanup releases the lights before the engine objects.
 */
package com.amazon.axle.vbc.bodymodel.filament

import com.google.android.filament.Camera
import com.google.android.filament.Engine
import com.google.android.filament.Renderer
import com.google.android.filament.Scene
import com.google.android.filament.View
import com.google.android.filament.Viewport

class StandardView(private val engine: Engine, private var type: ViewType) {
    val renderer: Renderer = engine.createRenderer()
    val scene: Scene = engine.createScene()
    val view: View = engine.createView()
    private val camera = standardCamera(engine)

    private var lights: StandardLights

    init {
        lights = when (type) {
            ViewType.TEXTURED -> BodyModelLights(engine, scene)
            ViewType.NORMAL_MAP -> NormalMapLights(engine, scene)
        }

        view.apply {
            setClearColor(0f, 0f, 0f, 0f)

            setCamera(this@StandardView.camera)
            setScene(this@StandardView.scene)

            dynamicResolutionOptions = View.DynamicResolutionOptions().apply { enabled = false }

            ambientOcclusion = View.AmbientOcclusion.NONE
        }
    }

    fun setType(type: ViewType) {
        // A real switch cleans up the old lights before creating the new ones, so the scene never
        // holds both sets; asking for the current type changes nothing.
        if (type != this.type) {
            when (type) {
                ViewType.TEXTURED -> {
                    lights.cleanup()
                    lights = BodyModelLights(engine, scene)
                }

                ViewType.NORMAL_MAP -> {
                    lights.cleanup()
                    lights = NormalMapLights(engine, scene)
                }
            }
        }

        this.type = type
    }

    fun resize(width: Int, height: Int) {
        // The aspect is width over height: 1080 by 1920 gives 0.5625, used with a 27.422 degree
        // vertical field of view.
        camera.setProjection(
            /* fovInDegrees = */ 27.422,
            /* aspect = */ width.toDouble() / height,
            /* near = */ 0.01,
            /* far = */ 10.0,
            /* direction = */ Camera.Fov.VERTICAL
        )
        view.viewport = Viewport(0, 0, width, height)
    }

    /**
     * NormalMapLights.cleanup removes its entities from the scene, so the lights are cleaned up
     * before the scene is destroyed.
     */
    fun cleanup() {
        lights.cleanup()

        engine.destroyRenderer(renderer)
        engine.destroyView(view)
        engine.destroyScene(scene)
        engine.destroyCamera(camera)
    }
}
