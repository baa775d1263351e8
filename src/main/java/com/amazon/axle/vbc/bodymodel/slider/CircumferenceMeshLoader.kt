/*
 * Builds a line-drawn Filament mesh of horizontal bands around several body circumferences from a
 * list of model coordinates. createCircumferenceVertexes loads the material once per engine, picks
 * each type's coordinates by index, and records them with their bounding-box center in two shared
 * maps. buildCircumferenceVertexBuffer then expands every ring into stacked rows of scaled points
 * and stores the vertex total in currentVertexSize. buildCircumferenceIndexBuffer reads that total
 * and the ring map to join each row into a closed loop, then clears both maps. The calls must come
 * in that order, and every loop walks CircumferenceType.values() in the same order so vertex and
 * index offsets line up.
 */
package com.amazon.axle.vbc.bodymodel.slider

import android.content.Context
import com.amazon.axle.vbc.bodymodel.filament.MeshIndexData
import com.amazon.axle.vbc.bodymodel.filament.MeshVertexData
import com.amazon.axle.vbc.bodymodel.model.Vector
import com.amazon.axle.vbc.util.Utils
import com.amazon.axle.vbc.util.loadFileAsMappedByteBuffer
import com.amazon.wellness.platform.logging.AxleLog
import com.google.android.filament.Engine
import com.google.android.filament.IndexBuffer
import com.google.android.filament.Material
import com.google.android.filament.MaterialInstance
import com.google.android.filament.VertexBuffer
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.min

/**
 * Loads circumference meshes for visualization.
 */
object CircumferenceMeshLoader {

    private val LOG_TAG: String = Utils.getVbcLogTag("CircumferenceMeshLoader")

    // number of stacked rows that make up one band
    private const val BAND_ROW_COUNT = 15
    // vertical distance between two rows of a band
    private const val BAND_ROW_SPACING = 0.0005f
    // 3 floats and 1 int
    private const val SIZE_OF_ONE_VERTEX_IN_BUFFER = 16

    /**
     * Only stored and returned by enabledCircumference; the mesh building reads it only for
     * logging.
     */
    private var enableExperimentalFeatures = false
    private lateinit var material: Material
    private var materialEngine: Engine? = null
    private var centerMap: MutableMap<CircumferenceType, Vector>? = null
    private var ringPathMap: MutableMap<CircumferenceType, List<Vector>>? = null
    /**
     * Kept from createCircumferenceVertexes so that updateCircumferenceVertexes and material
     * loading can reach assets; both throw a NullPointerException if called before any create
     * call.
     */
    private var context: Context? = null

    /**
     * Vertex total from the last vertex buffer build; the index buffer build sizes its buffer from
     * it, so it must run after buildCircumferenceVertexBuffer.
     */
    var currentVertexSize = 0

    /**
     * Reading material before loadCircumferenceMaterial has run throws, because it is lateinit;
     * the default instance is made double-sided so back-face culling is turned off.
     */
    fun getCircumferenceMaterial(): MaterialInstance {
        return material.defaultInstance.apply {
            isDoubleSided = true
        }
    }

    fun setEnableExperimentalFeatures(enabledValue: Boolean) {
        enableExperimentalFeatures = enabledValue
    }

    fun enabledCircumference(): Boolean {
        return enableExperimentalFeatures
    }

    /**
     * Reuses the context saved by the last createCircumferenceVertexes call and rebuilds both maps
     * from the new coordinates.
     */
    fun updateCircumferenceVertexes(coordinates: List<Vector>, engine: Engine) {
        AxleLog.info(LOG_TAG, "updateCircumferenceVertexes, enableExperimentalFeatures = $enableExperimentalFeatures")
        createCircumferenceVertexes(coordinates, context!!, engine)
    }

    fun createCircumferenceVertexes(
        coordinates: List<Vector>,
        context: Context,
        engine: Engine
    ) {
        AxleLog.info(LOG_TAG, "createCircumferenceVertexes enableExperimentalFeatures = $enableExperimentalFeatures")
        this.context = context
        loadCircumferenceMaterial(engine)
        // Fresh maps on each call drop rings from an earlier build; their insertion order follows
        // CircumferenceType.values().
        ringPathMap = LinkedHashMap()
        centerMap = LinkedHashMap()
        CircumferenceType.values().forEach { type ->
            fetchCircumferenceVertexes(coordinates, type)
        }
    }

    fun buildCircumferenceVertexBuffer(engine: Engine): VertexBuffer {
        val meshVertexData = loadCircumferenceVertexes()
        val vertexCount = meshVertexData.vertexCount

        val vertexBuffer = VertexBuffer.Builder()
            .bufferCount(1)
            .vertexCount(vertexCount)
            .attribute(VertexBuffer.VertexAttribute.POSITION, 0, VertexBuffer.AttributeType.FLOAT3, 0, 16)
            .attribute(VertexBuffer.VertexAttribute.COLOR, 0, VertexBuffer.AttributeType.UBYTE4, 12, 16)
            .normalized(VertexBuffer.VertexAttribute.COLOR)
            .build(engine)
        // After the puts, the buffer's position sits at its end; flip sets the limit there and
        // rewinds to zero so Filament receives exactly the written bytes.
        vertexBuffer.setBufferAt(engine, 0, (meshVertexData.vertexByteBuffer as Buffer).flip())
        return vertexBuffer
    }

    fun buildCircumferenceIndexBuffer(engine: Engine): IndexBuffer {
        val meshIndexData = loadCircumferenceIndexData()
        // Index data is built first because it reads ringPathMap; after clearing, a vertex build
        // without a new create call finds no rings and yields zero vertices.
        ringPathMap = null
        centerMap = null
        val indexBuffer = IndexBuffer.Builder()
            .indexCount(meshIndexData.indexCount)
            .bufferType(IndexBuffer.Builder.IndexType.USHORT)
            .build(engine)
        indexBuffer.setBuffer(engine, (meshIndexData.indexByteBuffer as Buffer).flip())
        return indexBuffer
    }

    private fun loadCircumferenceMaterial(engine: Engine) {
        // The payload is parsed only once per engine; a different engine instance triggers a
        // reload, because a Material belongs to the engine that built it.
        if (::material.isInitialized && materialEngine === engine) return
        val assets = context!!.assets

        val loadFileAsMappedByteBuffer = assets.loadFileAsMappedByteBuffer("materials/circumference_color.filamat")
        material = Material.Builder()
            .payload(loadFileAsMappedByteBuffer.byteBuffer, loadFileAsMappedByteBuffer.byteBuffer.remaining())
            .build(engine)
        materialEngine = engine
    }

    // fetch center of the ring & vertexes indexes
    private fun fetchCircumferenceVertexes(
        coordinates: List<Vector>,
        circumferenceType: CircumferenceType
    ) {
        // An index beyond the end of coordinates throws IndexOutOfBoundsException, and an empty
        // index list leaves the bounds null, so the later !! throws; every CircumferenceType lists
        // at least one index.
        val indexes = circumferenceType.indexes
        val currentIndexesList = ArrayList<Vector>()
        var maxVector: Vector? = null
        var minVector: Vector? = null
        indexes.forEach { index ->
            val vector = coordinates[index]
            // Copies the points instead of keeping the caller's Vector objects, and keeps the
            // index order so consecutive points form the ring path.
            currentIndexesList.add(Vector(vector.x, vector.y, vector.z))
            // The first point seeds both bounds; later points widen them axis by axis.
            if (null == maxVector || null == minVector) {
                maxVector = Vector(vector.x, vector.y, vector.z)
                minVector = Vector(vector.x, vector.y, vector.z)
            } else {
                minVector!!.x = min(minVector!!.x, vector.x)
                minVector!!.y = min(minVector!!.y, vector.y)
                minVector!!.z = min(minVector!!.z, vector.z)
                maxVector!!.x = max(maxVector!!.x, vector.x)
                maxVector!!.y = max(maxVector!!.y, vector.y)
                maxVector!!.z = max(maxVector!!.z, vector.z)
            }
        }
        // the value of y will be used to compute the y of all vertexes of ring.
        val sourcePoint = Vector(minVector!!.x + maxVector!!.x, minVector!!.y + maxVector!!.y, minVector!!.z + maxVector!!.z)
            .times(0.5f)

        if (null != sourcePoint) centerMap?.put(circumferenceType, sourcePoint)
        ringPathMap?.put(circumferenceType, currentIndexesList.toList())
    }

    private fun loadCircumferenceVertexes(): MeshVertexData {
        val heightPoints = BAND_ROW_COUNT
        var numberOfPoints = 0
        // Sums the ring sizes of all recorded types; with a null map the total stays zero and the
        // result is an empty buffer.
        ringPathMap?.entries?.distinctBy { it.key }?.forEach {
            // it.key: circumference type
            // it.value: the value of each point along the whole perimeter of one band
            numberOfPoints += it.value.size
        }
        // Every ring point is repeated once per row, so a 15-point ring contributes 15 × 15 = 225
        // vertices and 3600 bytes.
        val vertexSize = numberOfPoints * heightPoints
        val vertexData = ByteBuffer
            .allocate(vertexSize * SIZE_OF_ONE_VERTEX_IN_BUFFER)
            .order(ByteOrder.nativeOrder())
        // Types are written back to back in values() order, matching the offsets computed in
        // loadCircumferenceIndexData.
        CircumferenceType.values().forEach { type ->
            loadCircumferenceVertexes(vertexData, type)
        }
        currentVertexSize = vertexSize
        return MeshVertexData(vertexData, vertexSize)
    }

    private fun loadCircumferenceVertexes(
        vertexData: ByteBuffer,
        circumferenceType: CircumferenceType
    ) {
        val putVertex = { buffer: ByteBuffer, vertex: RingVertex ->
            buffer.putFloat(vertex.x)
            buffer.putFloat(vertex.y)
            buffer.putFloat(vertex.z)
            buffer.putInt(vertex.color)
        }
        val circlePoint = centerMap?.get(circumferenceType)
        val ringVertexes = ringPathMap?.get(circumferenceType)
        val maxRadiusIndex = ringVertexes?.size ?: 0
        val multipleFactor = getMultipleFactor(circumferenceType)

        // Row i lies i × 0.0005 below the center's y, so the 15 rows reach 0.007 down; within a
        // row the ring points keep their order, so point j of row i lands at vertex offset + i × n
        // + j.
        repeat(BAND_ROW_COUNT) { i -> // control the height of ring
            // circlePoint & i ----> coordinate (x, y, z) of each point along the whole perimeter of one band
            repeat(maxRadiusIndex) nexted@{ j ->

                val y = circlePoint!!.y - i * BAND_ROW_SPACING
                // Pushes each point outward from the center in the x–z plane by the type's factor;
                // for example, a point 0.1 from the center with factor 1.05 ends up 0.105 away,
                // while y is not scaled.
                val x = (ringVertexes!![j].x - circlePoint.x) * multipleFactor + circlePoint.x
                val z = (ringVertexes[j].z - circlePoint.z) * multipleFactor + circlePoint.z
                putVertex(vertexData, RingVertex(x, y, z, 0xFFFFFF00.toInt()))
            }
        }
    }

    /**
     * Types without their own branch, CHEST and CALF, use 1.08.
     */
    private fun getMultipleFactor(circumferenceType: CircumferenceType): Float {
        return when (circumferenceType) {
            CircumferenceType.WAIST -> 1.055f
            CircumferenceType.HIP -> 1.05f
            CircumferenceType.THIGH -> 1.095f
            else -> 1.08f
        }
    }

    private fun loadCircumferenceIndexData(): MeshIndexData {
        // Each vertex starts exactly one line segment of two indices, because every row of n
        // points produces n - 1 joining segments plus one closing segment.
        val numberOfPointsOnRing = currentVertexSize * 2 // number of indices, not bytes
        val indexData = ByteBuffer.allocate(numberOfPointsOnRing * Short.SIZE_BYTES)
            .order(ByteOrder.nativeOrder())

        var cumulatedNumberOfPointsOnRing = 0
        // The offset advances by each type's n × 15 vertices in the same order the vertex data was
        // written; a type missing from the map adds nothing.
        CircumferenceType.values().forEach { type ->
            val preVertexSize = ringPathMap?.get(type)?.size ?: 0
            computeCircumferenceIndexData(indexData, preVertexSize, cumulatedNumberOfPointsOnRing)
            cumulatedNumberOfPointsOnRing += (preVertexSize * BAND_ROW_COUNT)
        }
        return MeshIndexData(indexData, numberOfPointsOnRing)
    }

    // each row of a band becomes a closed loop of line segments
    private fun computeCircumferenceIndexData(
        indexData: ByteBuffer,
        inputVertexSize: Int,
        offset: Int
    ) {
        // For n = 4 and offset 0, row 0 writes the pairs (0,1), (1,2), (2,3) and then (3,0), and
        // row 1 starts at 4.
        for (height in 0 until BAND_ROW_COUNT) {
            for (i in (inputVertexSize * height + offset) until (inputVertexSize * (height + 1) + offset - 1)) {
                // Values are written as shorts while the buffer type is USHORT, so Filament reads
                // their bits as unsigned.
                indexData.putShort(i.toShort()).putShort((i + 1).toShort())
            }
            val startIndex = (inputVertexSize * height + offset).toShort()
            val endIndex = (inputVertexSize * (height + 1) + offset - 1).toShort()
            indexData.putShort(endIndex).putShort(startIndex)
        }
    }

    /**
     * Used only to pass one point to putVertex.
     */
    data class RingVertex(val x: Float, val y: Float, val z: Float, val color: Int)
}
