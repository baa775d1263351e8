/*
 * Creates two spot lights and one shadow-casting directional light on fresh entities, adds them to
 * the given scene as soon as the object is constructed, and removes and destroys them in cleanup.
 * The entity fields are initialized before the init block runs, so each builder always has an
 * entity to attach its light component to. The module-level vectors fix each light's position and
 * direction.
 */
package com.amazon.axle.vbc.bodymodel.filament

import com.amazon.axle.vbc.bodymodel.model.Vector
import com.google.android.filament.Engine
import com.google.android.filament.Entity
import com.google.android.filament.EntityManager
import com.google.android.filament.LightManager
import com.google.android.filament.Scene

private val bodyOverheadSpotPosition = Vector(-1.531f, 2.2f, 0.9f)
private val bodyFloorSpotPosition = Vector(1.8f, 0.32f, 2.0f)
private val overheadSpotDirection = Vector(1f, -1f, -0.3f)
private val floorSpotDirection = Vector(-0.3f, 0.1f, -0.5f)
private val directionalLightDirection = Vector(-1f, 0f, 1.2f)

class BodyModelLights(private val engine: Engine, private val scene: Scene) : StandardLights {

    @Entity
    private val overheadSpot = EntityManager.get().create()

    @Entity
    private val floorSpot = EntityManager.get().create()

    @Entity
    private val directionalLight = EntityManager.get().create()

    init {
        // The overhead spot is more than twice as intense as the floor spot (2,000,000 versus
        // 900,000), and neither spot casts shadows, leaving shadow casting to the directional
        // light alone.
        LightManager.Builder(LightManager.Type.SPOT)
            .position(
                bodyOverheadSpotPosition.x,
                bodyOverheadSpotPosition.y,
                bodyOverheadSpotPosition.z
            )
            .direction(
                overheadSpotDirection.x,
                overheadSpotDirection.y,
                overheadSpotDirection.z
            )
            .color(1f, 1f, 1f)
            .intensity(2000000.0f)
            .falloff(10f)
            .castShadows(false)
            .build(engine, overheadSpot)

        LightManager.Builder(LightManager.Type.SPOT)
            .position(
                bodyFloorSpotPosition.x,
                bodyFloorSpotPosition.y,
                bodyFloorSpotPosition.z
            )
            .direction(
                floorSpotDirection.x,
                floorSpotDirection.y,
                floorSpotDirection.z
            )
            .color(1f, 1f, 1f)
            .intensity(900000.0f)
            .falloff(10f)
            .castShadows(false)
            .build(engine, floorSpot)

        // A directional light takes only a direction, so no position vector is defined for it.
        LightManager.Builder(LightManager.Type.DIRECTIONAL)
            .direction(
                directionalLightDirection.x,
                directionalLightDirection.y,
                directionalLightDirection.z
            )
            .color(1f, 1f, 1f)
            .intensity(40000f)
            .castShadows(true)
            .build(engine, directionalLight)
        // Attaching inside init means a newly constructed instance is already lit in the scene,
        // with no separate start call required.
        attach()
    }

    private fun attach() {
        scene.addEntity(overheadSpot)
        scene.addEntity(floorSpot)
        scene.addEntity(directionalLight)
    }

    private fun detach() {
        scene.removeEntity(overheadSpot)
        scene.removeEntity(floorSpot)
        scene.removeEntity(directionalLight)
    }

    // Entities leave the scene first; destroying them runs only while the engine is still valid.
    override fun cleanup() {
        detach()
        if (engine.isValid) {
            engine.destroyEntity(overheadSpot)
            engine.destroyEntity(floorSpot)
            engine.destroyEntity(directionalLight)
        }
    }
}
