/*
 * Decides whether the device may render the body model, owns the single Filament engine, and turns
 * prepared vertex and index bytes into renderable entities. createMesh and createMorphableMesh
 * share one path: build the vertex buffer, build a 16-bit index buffer, derive a bounding box from
 * the coordinates, build the renderable and apply the transform. The morphable path fills a second
 * vertex buffer slot with per-vertex morph attributes, and when circumference display is enabled
 * it adds a line primitive from CircumferenceMeshLoader. Both byte buffers are flipped here, so
 * callers must hand them over with their position at the end of the written data.
 */
package com.amazon.axle.vbc.bodymodel.filament

import android.os.Build
import com.amazon.axle.vbc.bodymodel.model.Vector
import com.amazon.axle.vbc.bodymodel.slider.CircumferenceMeshLoader
import com.google.android.filament.Box
import com.google.android.filament.Engine
import com.google.android.filament.EntityManager
import com.google.android.filament.Filament
import com.google.android.filament.IndexBuffer
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import com.google.android.filament.VertexBuffer
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.abs

/**
 * Rejects models in the first list on every API level, and models in the second list only below
 * API 28. For example, a model from the second list on API 27 gets sdkOk false and is rejected; on
 * API 28 it passes unless it is also in the first list. Matching compares Build.MODEL exactly.
 */
fun isBodyModelRenderable(): Boolean {

    val blockedModels = arrayOf(
        "LGV36",
        "LM-X410(FG)",
        "LM-X410.F",
        "LM-X410.FG",
        "LM-X410.FGN",
        "LML413DL",
        "LML414DL",
        "LG-M257",
        "LG-M430",
        "LGL83BL",
        "LGL84VL",
        "LG-LS777",
        "LG-M255",
        "LG-M320G",
        "LM-X510WM",
        "LG-TP260",
        "LGMP260",
        "G8232",
        "HTC U11 life"
    )

    val oldSdkBlockedModels = arrayOf(
        // Blocked only below API 28
        "Moto G (5)",
        "Moto G (4)",
        "Moto G (5S)",
        "Moto G (5) Plus",
        "Moto G (5S) Plus",
        "XT1799-1",
        "XT1799-2",
        "moto g(6)",
        "XT1925-10",
        "XT1790",
        "Moto G Play",
        "moto g(6) play",
        "moto g(6) plus",
        "moto g(6) (XT1925DL)"
    )

    val sdkOk = Build.VERSION_CODES.P <= Build.VERSION.SDK_INT ||
        !oldSdkBlockedModels.contains(Build.MODEL)

    return !blockedModels.contains(Build.MODEL) && sdkOk
}

object FilamentManager {
    /**
     * Null on devices that isBodyModelRenderable rejects, so callers must handle a missing engine.
     * Reading this property first initializes the object, so Filament.init() always runs before
     * Engine.create(), and lazy creates the engine only once.
     */
    val engine: Engine? by lazy {
        if (isBodyModelRenderable()) Engine.create() else null
    }

    init {
        Filament.init()
    }
}

fun createMesh(
    engine: Engine,
    meshIndexData: MeshIndexData,
    meshVertexData: MeshVertexData,
    coordinates: List<Vector>,
    materialInstance: MaterialInstance,
    transform: FloatArray
): Mesh {
    val vertexBuffer = buildVertexBuffer(
        engine,
        morphable = false,
        meshVertexData.vertexCount,
        meshVertexData.vertexByteBuffer
    )
    val indexBuffer = buildIndexBuffer(engine, meshIndexData.indexCount, meshIndexData.indexByteBuffer)
    val boundingBox = createBoundingBox(coordinates)

    val renderable = createRenderable(engine, indexBuffer, vertexBuffer, boundingBox, materialInstance, false)
    setTransform(engine, transform, renderable)
    return Mesh(renderable, indexBuffer, vertexBuffer)
}

fun createMorphableMesh(
    engine: Engine,
    meshIndexData: MeshIndexData,
    meshVertexData: MeshVertexData,
    morphData: Buffer,
    coordinates: List<Vector>,
    materialInstance: MaterialInstance,
    transform: FloatArray
): Mesh {
    val vertexBuffer = buildVertexBuffer(
        engine, morphable = true, meshVertexData.vertexCount,
        meshVertexData.vertexByteBuffer
    )
    val indexBuffer = buildIndexBuffer(engine, meshIndexData.indexCount, meshIndexData.indexByteBuffer)
    val boundingBox = createBoundingBox(coordinates)
    // Morph data goes into slot 1, whose attribute layout buildVertexBuffer declares only when
    // morphable is true.
    vertexBuffer.setBufferAt(engine, 1, morphData)

    val renderable = createRenderable(engine, indexBuffer, vertexBuffer, boundingBox, materialInstance, true)
    setTransform(engine, transform, renderable)
    return Mesh(renderable, indexBuffer, vertexBuffer)
}

private fun createRenderable(
    engine: Engine,
    indexBuffer: IndexBuffer,
    vertexBuffer: VertexBuffer,
    boundingBox: Box,
    material: MaterialInstance,
    morphable: Boolean
): Int {
    val entity = EntityManager.get().create()
    // Reserves a second primitive slot whenever the circumference feature is enabled; slot 1 is
    // filled only for morphable meshes.
    val meshParts = if (CircumferenceMeshLoader.enabledCircumference()) 2 else 1

    val renderableBuilder = RenderableManager.Builder(meshParts)
        .boundingBox(boundingBox)
        .morphing(morphable)

    // Mesh
    renderableBuilder.geometry(
        0,
        RenderableManager.PrimitiveType.TRIANGLES,
        vertexBuffer,
        indexBuffer
    )
    renderableBuilder.material(0, material)
    // Circumference Mesh
    if (morphable && CircumferenceMeshLoader.enabledCircumference()) {
        // Draws the circumference as lines from the loader's own buffers, starting at index 0 and
        // using currentVertexSize * 2 indices.
        renderableBuilder.geometry(
            1,
            RenderableManager.PrimitiveType.LINES,
            CircumferenceMeshLoader.buildCircumferenceVertexBuffer(engine),
            CircumferenceMeshLoader.buildCircumferenceIndexBuffer(engine),
            0,
            CircumferenceMeshLoader.currentVertexSize * 2
        )
        renderableBuilder.material(1, CircumferenceMeshLoader.getCircumferenceMaterial())
    }

    renderableBuilder.build(engine, entity)

    return entity
}

private fun setTransform(engine: Engine, transform: FloatArray, renderable: Int) {
    engine.transformManager.setTransform(
        engine.transformManager.getInstance(renderable),
        transform
    )
}

private fun buildVertexBuffer(
    engine: Engine,
    morphable: Boolean,
    vertexCount: Int,
    vertexByteBuffer: ByteBuffer
): VertexBuffer {
    // Buffer 0 interleaves each vertex in 24 bytes: a float3 position at bytes 0-11, a short4
    // tangent at 12-19 and a short2 UV at 20-23, with the short attributes normalized to floats.
    val builder = VertexBuffer.Builder()
        .bufferCount(if (morphable) 2 else 1)
        .vertexCount(vertexCount)
        .normalized(VertexBuffer.VertexAttribute.TANGENTS)
        .normalized(VertexBuffer.VertexAttribute.UV0, true)
        .attribute(
            VertexBuffer.VertexAttribute.POSITION, 0,
            VertexBuffer.AttributeType.FLOAT3, 0, 24
        )
        .attribute(
            VertexBuffer.VertexAttribute.TANGENTS, 0,
            VertexBuffer.AttributeType.SHORT4, 12, 24
        )
        .attribute(
            VertexBuffer.VertexAttribute.UV0,
            0, VertexBuffer.AttributeType.SHORT2, 20, 24
        )

    // Buffer 1 is planar, not interleaved: each attribute fills its own block of vertexCount
    // elements. For 1000 vertices, CUSTOM0 starts at 0, CUSTOM4 at 12000, CUSTOM1 at 20000 and
    // CUSTOM5 at 32000, for 40000 bytes in total.
    if (morphable) {
        builder.run {
            normalized(VertexBuffer.VertexAttribute.CUSTOM4)
            normalized(VertexBuffer.VertexAttribute.CUSTOM5)
            attribute(
                VertexBuffer.VertexAttribute.CUSTOM0, 1,
                VertexBuffer.AttributeType.FLOAT3, 0, 12
            )
            attribute(
                VertexBuffer.VertexAttribute.CUSTOM4, 1,
                VertexBuffer.AttributeType.SHORT4, vertexCount * 12, 8
            )
            attribute(
                VertexBuffer.VertexAttribute.CUSTOM1, 1,
                VertexBuffer.AttributeType.FLOAT3, vertexCount * 20, 12
            )
            attribute(
                VertexBuffer.VertexAttribute.CUSTOM5, 1,
                VertexBuffer.AttributeType.SHORT4, vertexCount * 32, 8
            )
        }
    }

    val vertexBuffer: VertexBuffer = builder.build(engine)

    // flip sets the limit to the bytes written and rewinds the position to 0, so the upload covers
    // exactly the filled data.
    vertexBuffer.setBufferAt(engine, 0, vertexByteBuffer.flip())

    return vertexBuffer
}

private fun buildIndexBuffer(
    engine: Engine,
    indexCount: Int,
    indexData: ByteBuffer
): IndexBuffer {
    // USHORT limits each index to 0..65535, so one buffer can address at most 65536 vertices.
    val indexBuffer = IndexBuffer.Builder()
        .indexCount(indexCount)
        .bufferType(IndexBuffer.Builder.IndexType.USHORT)
        .build(engine)
    indexBuffer.setBuffer(engine, indexData.flip())
    return indexBuffer
}

/// Given a mesh defined by coordinates creates a bounding box for it that is bounded by the minimum and maximum x, y & z coordinates
/// @param coordinates The coordinates to use to construct the bounding box
private fun createBoundingBox(coordinates: List<Vector>): Box {
    val minimumCoordinates = Vector.minimumCoordinates(coordinates)
    val maximumCoordinates = Vector.maximumCoordinates(coordinates)
    // The center is the midpoint of each axis's minimum and maximum; for example, x running from
    // -0.2 to 0.6 gives 0.2.
    val center = floatArrayOf(
        (minimumCoordinates.x + maximumCoordinates.x) / 2,
        (minimumCoordinates.y + maximumCoordinates.y) / 2,
        (minimumCoordinates.z + maximumCoordinates.z) / 2
    )
    val halfExtent = floatArrayOf(
        (abs(minimumCoordinates.x) + abs(maximumCoordinates.x)) / 2,
        (abs(minimumCoordinates.y) + abs(maximumCoordinates.y)) / 2,
        (abs(minimumCoordinates.z) + abs(maximumCoordinates.z)) / 2
    )
    return Box(center, halfExtent)
}
