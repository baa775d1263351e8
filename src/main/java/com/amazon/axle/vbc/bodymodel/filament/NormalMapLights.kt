/*
 * Builds three white spot lights for the normal-map view, each on its own entity, and attaches
 * them to the given scene during construction. Their positions and shared downward direction come
 * from file-level constants in this package. cleanup removes them from the scene and destroys
 * their light components. attach is private and only runs from init, so nothing re-attaches the
 * lights after cleanup, and an instance cannot be reused once cleaned up.
 */
package com.amazon.axle.vbc.bodymodel.filament

import com.google.android.filament.Engine
import com.google.android.filament.Entity
import com.google.android.filament.EntityManager
import com.google.android.filament.LightManager
import com.google.android.filament.Scene

class NormalMapLights(private val engine: Engine, private val scene: Scene) : StandardLights {
    /**
     * Field initializers run before the init block, so all three entity ids exist before init
     * gives each one a light component.
     */
    @Entity private val floorSpot: Int = EntityManager.get().create()
    @Entity private val directionalRightOfCamera: Int = EntityManager.get().create()
    @Entity private val overheadSpot: Int = EntityManager.get().create()

    init {
        // Intensity doubles from light to light: 1,000,000 here, then 2,000,000 and 4,000,000
        // below. All three share color, falloff 10, shadow casting and direction, so only position
        // and strength set them apart.
        LightManager.Builder(LightManager.Type.SPOT)
            .position(
                floorSpotPosition.x,
                floorSpotPosition.y,
                floorSpotPosition.z,
            )
            .direction(
                lightDirection.x,
                lightDirection.y,
                lightDirection.z,
            )
            .color(1f, 1f, 1f)
            .intensity(1000000f)
            .falloff(10f)
            .castShadows(true)
            .build(engine, floorSpot)

        LightManager.Builder(LightManager.Type.SPOT)
            .position(
                directionalRightOfCameraPosition.x,
                directionalRightOfCameraPosition.y,
                directionalRightOfCameraPosition.z,
            )
            .direction(
                lightDirection.x,
                lightDirection.y,
                lightDirection.z,
            )
            .color(1f, 1f, 1f)
            .intensity(2000000f)
            .falloff(10f)
            .castShadows(true)
            .build(engine, directionalRightOfCamera)

        LightManager.Builder(LightManager.Type.SPOT)
            .position(
                overheadSpotPosition.x,
                overheadSpotPosition.y,
                overheadSpotPosition.z,
            )
            .direction(
                lightDirection.x,
                lightDirection.y,
                lightDirection.z,
            )
            .color(1f, 1f, 1f)
            .intensity(4000000f)
            .falloff(10f)
            .castShadows(true)
            .build(engine, overheadSpot)

        // The lights are added to the scene last, once every entity has its light component.
        attach()
    }

    private fun attach() {
        scene.addEntity(floorSpot)
        scene.addEntity(directionalRightOfCamera)
        scene.addEntity(overheadSpot)
    }


    private fun detach() {
        scene.removeEntity(floorSpot)
        scene.removeEntity(directionalRightOfCamera)
        scene.removeEntity(overheadSpot)
    }

    /**
     * The lights are always removed from the scene. Their light components are destroyed only
     * while the engine is still valid, so a call after the engine is torn down skips the destroy
     * calls.
     */
    override fun cleanup() {
        detach()
        if (engine.isValid) {
            engine.destroyEntity(floorSpot)
            engine.destroyEntity(directionalRightOfCamera)
            engine.destroyEntity(overheadSpot)
        }
    }
}
