package com.amazon.axle.vbc.bodymodel

import android.opengl.Matrix
import com.amazon.axle.vbc.bodymodel.filament.MeshIndexData
import com.amazon.axle.vbc.bodymodel.filament.MeshVertexData
import com.amazon.axle.vbc.bodymodel.graphics.TangentSpace
import com.amazon.axle.vbc.bodymodel.graphics.calculateNormals
import com.amazon.axle.vbc.bodymodel.graphics.calculateTangentSpace
import com.amazon.axle.vbc.bodymodel.model.Vector
import com.google.android.filament.MathUtils
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Expected format of triangle faces in the .obj file: three vertex/UV index pairs,
// e.g. "f 1/1 2/2 3/3". Vertex and UV indices are 1-based.
val objFacesRegex = "f (\\d*)/(\\d*) (\\d*)/(\\d*) (\\d*)/(\\d*)".toRegex()

object MeshLoader {
    // Writes 24 bytes per vertex: position as 3 floats (12), packed tangent frame as 4 shorts (8),
    // then UV as 2 shorts (4). The order must match the 24-byte stride allocated in
    // loadVertexData.
    private fun put(buffer: ByteBuffer, coordinates: Vector, normal: Vector, uv: TextureCoordinates, bitangent: Vector, tangent: Vector) {
        put(buffer, coordinates)
        put(buffer, normal, bitangent, tangent)
        buffer.putShort(convertShort(uv.u))
        buffer.putShort((convertShort(uv.v)))
    }

    // Packs tangent, bitangent and normal into a quaternion and stores its four components as
    // normalized shorts (8 bytes).
    private fun put(buffer: ByteBuffer, normal: Vector, bitangent: Vector, tangent: Vector) {
        val result = FloatArray(4) { 0.0.toFloat() }
        MathUtils.packTangentFrame(tangent.x, tangent.y, tangent.z,
            bitangent.x, bitangent.y, bitangent.z,
            normal.x, normal.y, normal.z,
            result
        )
        buffer.putShort(convertShort(result[0]))
        buffer.putShort(convertShort(result[1]))
        buffer.putShort(convertShort(result[2]))
        buffer.putShort(convertShort(result[3]))
    }

    private val randomVector = Vector(1.0f, 0.0f, 0.0f)

    // Maps a value in [-1, 1] to a signed 16-bit fixed-point value. For example, 0.5 becomes 16383
    // and -1.0 becomes -32767.
    private fun convertShort(v: Float): Short {
        return (v * Short.MAX_VALUE).toInt().toShort()
    }

    private fun put(buffer: ByteBuffer, coordinates: Vector) {
        buffer.putFloat(coordinates.x)
        buffer.putFloat(coordinates.y)
        buffer.putFloat(coordinates.z)
    }

    /**
     * Calculate a transformation which will scale and offset the raw mesh data into world coordinates.
     */
    fun loadTransform(coordinates: List<Vector>): FloatArray {
        // translateM post-multiplies, so the result is scale * translate. The -minY offset is
        // therefore applied in raw mesh units, before scaling.
        val transform = FloatArray(16)
        Matrix.setIdentityM(transform,0)

        // scale model to the standard height
        val scaleFactor = MeshTopology.determineBodyModelScale(coordinates)
        Matrix.scaleM(transform, 0, scaleFactor, scaleFactor, scaleFactor)

        // Move the lowest point of the model to the origin
        val minY = Vector.minimumCoordinates(coordinates).y
        Matrix.translateM(transform,0,0.0f, -minY, 0.0f)

        return transform
    }

    // Reads only "v x y z" lines and keeps them in file order, so list index i is the 0-based
    // vertex i referenced by faces. Tokens are split on single spaces, so repeated spaces would
    // shift the fields.
    fun loadCoordinates(objFile: InputStream): List<Vector> {
        val result = ArrayList<Vector>()

        objFile.bufferedReader().use { bufferedReader ->
            bufferedReader.forEachLine {
                if (it.startsWith("v ")) {
                    val coordinates = it.split(" ")
                    val vertex = Vector(coordinates[1].toFloat(), coordinates[2].toFloat(),coordinates[3].toFloat())
                    result.add(vertex)
                }
            }
        }
        return result
    }

    /**
     * Load the lower and upper bound morph targets into a single buffer.
     * Each morph stores, per unique vertex, the coordinate delta from the base body
     * followed by the packed tangent frame.
     */
    fun loadMorphData(baseBody: List<Vector>, lowerBound: List<Vector>, upperBound: List<Vector>, facesAndUVs: FacesAndUVs) : Buffer {
        // store both morphs in a single buffer
        // morph = XYZ vector (3 floats), tangent frame (packed into quaternion short as X,Y,Z,W)
        val buffer = ByteBuffer.allocate(facesAndUVs.uniqueVertices * 2 * 20).order(ByteOrder.nativeOrder())
        // Lower-bound morph first, then upper. Each block holds uniqueVertices * 20 bytes, and
        // together they fill the 2 * 20 bytes per vertex allocated above.
        populateBuffer(baseBody, lowerBound, facesAndUVs, buffer)
        populateBuffer(baseBody, upperBound, facesAndUVs, buffer)
        // Sets the limit to the bytes written and the position to 0, so the consumer reads from
        // the start.
        buffer.flip()
        return buffer
    }

    // Appends two sections: first every unique vertex's 12-byte delta, then every unique vertex's
    // 8-byte tangent frame. Both sections follow the same forEachUniqueVertex order.
    private fun populateBuffer(baseBody: List<Vector>, morphTarget: List<Vector>, facesAndUVs: FacesAndUVs, buffer: ByteBuffer) {
        facesAndUVs.forEachUniqueVertex {
            val morphCoordinates = morphTarget[it.vertexIndex]
            val deltaCoordinates = morphCoordinates.minus( baseBody[it.vertexIndex] )
            put(buffer, deltaCoordinates)
        }

        // tangents are generated using the texture coordinates
        val tangentSpace = calculateTangentSpace(morphTarget, facesAndUVs)

        // store the morph target normals and tangents as packed tangent frames
        val normals = calculateNormals(morphTarget, facesAndUVs.faces)
        facesAndUVs.forEachUniqueVertex {
            val normal = normals[it.vertexIndex]
            val bitangent = tangentSpace.bitangents[it.vertexIndex]
            val tangent = tangentSpace.tangents[it.vertexIndex]
            put(buffer, normal, bitangent, tangent)
        }
    }

    /**
     * Calculate the vertex buffer. When a tangent space is provided, its bitangents and tangents
     * are used; otherwise they are derived from the vertex normals.
     */
    fun loadVertexData(coordinates: List<Vector>, facesAndUVs: FacesAndUVs, tangentSpace: TangentSpace?) : MeshVertexData {
        val faces = facesAndUVs.faces
        val uvs = facesAndUVs.uvs
        val normals = calculateNormals(coordinates, faces)
        // The buffer is sized by unique (vertex, UV) pairs rather than by raw vertex count,
        // because one position with two UVs produces two entries.
        val totalVertices = facesAndUVs.uniqueVertices

        // vertex = XYZ vector (3 floats), tangent frame (packed into quaternion short as X,Y,Z,W), UV (16-bit fixed point as U,V)
        val buffer = ByteBuffer.allocate(totalVertices * 24).order(ByteOrder.nativeOrder())
        facesAndUVs.forEachUniqueVertex {
            val vertex = coordinates[it.vertexIndex]
            val vertexNormal = normals[it.vertexIndex]
            val vertexUV = uvs[it.textureIndex]

            // Tangent frame is a local coordinate system co-located with each vertex.
            // Orthonormal, with Z as the surface normal, and a consistent X/Y rotation.
            // If we have a tangent space, use the bitangent and tangent,
            // otherwise choose vectors orthogonal to the normal and each other.
            val bitangent = tangentSpace?.bitangents?.get(it.vertexIndex) ?: vertexNormal.crossProduct(randomVector).apply { normalize() }
            // normal × bitangent is orthogonal to both, completing the frame.
            val tangent = tangentSpace?.tangents?.get(it.vertexIndex) ?: vertexNormal.crossProduct(bitangent).apply { normalize() }

            put(buffer, vertex, vertexNormal, vertexUV, bitangent, tangent)
        }
        return MeshVertexData(buffer, totalVertices)
    }

    // Indices are written as 16-bit shorts, 2 bytes each. Values above 32767 do not fit into a
    // short.
    fun loadIndexData(facesAndUVs: FacesAndUVs): MeshIndexData {
        val size = facesAndUVs.indexData.size
        val byteBuffer = ByteBuffer.allocate(size * 2).order(ByteOrder.nativeOrder())
        facesAndUVs.indexData.forEach { byteBuffer.putShort(it.toShort()) }
        return MeshIndexData(byteBuffer, size)
    }
}
