package com.amazon.axle.vbc.bodymodel

import android.content.res.AssetManager
import com.amazon.axle.vbc.bodymodel.model.Vector
import com.amazon.axle.vbc.util.AES256
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.NoSuchPaddingException

/**
 * Objects which represent the low level details of the body model mesh.
 */
object MeshTopology {

    // region Caching
    @Volatile
    private var facesAndUvs: FacesAndUVs? = null

    // Vertices of the model file which belong to the belly area.
    val bellyVertexIndices = intArrayOf(631,654,656,657,662,663,664,665,677,678,679,705,846,855,856,857,858,859,860,861,
        867,916,917,918,919,920,937,938,939,1203,1332,1335,1344,1345,1448,1449,1769,1795,1796,1797,1798,1800,2919,2920,
        2921,2922,2923,2924,2925,2926,2927,3150,3151,3152,3153,3154,3155,3156,3157,3503,3504,3507,4121,4142,4143,4150,
        4151,4152,4153,4165,4166,4167,4193,4332,4341,4342,4343,4344,4345,4346,4347,4355,4402,4403,4404,4405,4406,4423,
        4424,4425,4689,4808,4809,4820,4821,4921,4922,5258,5259,5260,5261,5264,6378,6379,6380,6381,6382,6383,6384,6385,
        6386,6566,6567,6568,6569,6570,6571,6572,6573,3160)

    /**
     * Reads exactly 7568 bytes; readFully throws if the decrypted stream is shorter.
     */
    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, NoSuchPaddingException::class)
    fun contourVertexIndices(assets: AssetManager): IntArray {
        val bytes = ByteArray(7568)

        // decrypt and load vertex indices
        val (key, iv) = BodyModelKeys.encryptionKeys
        DataInputStream(AES256.open(assets, "bodymodel/sm4-2_contour_indices.bin.enc", key, iv)).use { it.readFully(bytes) }

        // 7568 / 4 = 1892 little-endian ints. The byte order is fixed to little-endian,
        // independent of the platform.
        val contourVertexIndices = IntArray(bytes.size / Int.SIZE_BYTES)
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(contourVertexIndices)

        return contourVertexIndices
    }

    //region helper functions

    // Use two fixed vertices of the model to determine how to scale the body model:
    // the vertical distance between them is scaled to a fixed standard value.
    fun determineBodyModelScale(coordinates: List<Vector>): Float {
        val crotchY = coordinates[3071].y
        val bellyY = coordinates[6826].y
        val stature = crotchY - bellyY
        // scale such that model is standardized height
        return 1.5818774f / stature
    }

    /**
     * Translates the body so vertex 3071 sits at the origin, then scales it with the same factor
     * as determineBodyModelScale. Translating first keeps vertex 3071 at the origin after scaling.
     */
    fun canonize(body: List<Vector>): List<Vector> {
        val bellyCoordinates = body[3071]
        val bellyOffset = Vector(0.0f, 0.0f, 0.0f).minus(bellyCoordinates)
        val scaledHeight = bellyCoordinates.y - body[6826].y

        return body.map { it.plus(bellyOffset) * (1.5818774f / scaledHeight) }
    }

    fun getFacesAndUvs(assets: AssetManager): FacesAndUVs {
        // The cached value is read without locking, and @Volatile makes a value published by one
        // thread visible to others.
        return facesAndUvs ?: run {
            synchronized(this) {
                val freshFacesAndUvs = loadFacesAndUVs(assets)
                facesAndUvs = freshFacesAndUvs
                freshFacesAndUvs
            }
        }
    }



    private fun loadFacesAndUVs(assets: AssetManager): FacesAndUVs {
        val uvs = ArrayList<TextureCoordinates>()
        val faces = ArrayList<Face>()

        val (key, iv) = BodyModelKeys.encryptionKeys
        val data = AES256.open(assets, "bodymodel/sm4-2_tris_faces_uvs.txt.enc", key, iv)
        data.bufferedReader().use { bufferedReader ->
            bufferedReader.forEachLine { line ->
                if (line.startsWith("vt ")) {
                    val coordinates = line.split(" ")
                    uvs.add(TextureCoordinates(coordinates[1].toFloat(), coordinates[2].toFloat()))
                }
                else if (line.startsWith("f ")) {
                    // Faces must match objFacesRegex. Any other "f " line makes find return null
                    // and throws here.
                    val (vertex1, uv1, vertex2, uv2, vertex3, uv3) = objFacesRegex.find(line)!!.destructured
                    // Converts the 1-based indices to 0-based. An empty capture group would make
                    // toInt throw.
                    val v1 = TexturedVertex(vertex1.toInt()-1, uv1.toInt()-1) // obj file (1-indexed) vs kotlin (0-indexed)
                    val v2 = TexturedVertex(vertex2.toInt()-1, uv2.toInt()-1)
                    val v3 = TexturedVertex(vertex3.toInt()-1, uv3.toInt()-1)
                    faces.add(Face(v1,v2, v3))
                }
            }
        }

        // dedup shared vertices and just reference vertices by index
        var nextIndex = 0
        // associate the pair of indices with the new single index
        val positionToIndex = mutableMapOf<TexturedVertex, Int>()
        // index of each face vertex, in order
        val indexData = ArrayList<Int>()
        // all vertices of all faces, three per face
        val allVertices = ArrayList<TexturedVertex>()
        // Flattens the faces in order, three entries per face, so indexData lines up face by face.
        faces.forEach { face -> allVertices.addAll(face.vertices) }

        // Each distinct (vertex, UV) pair gets the next index the first time it is seen. For
        // example, faces (a,b,c) and (b,c,d) yield indices 0,1,2,1,2,3, with four unique vertices.
        allVertices.forEach { textureCoords ->
            // if the tuple is already associated with an index, put this instance of it in the index list
            // otherwise, assign this vertex the next index.
            val existingIndexValue: Int? = positionToIndex.get(textureCoords)
            if (existingIndexValue != null)
                indexData.add(existingIndexValue)
            else {
                indexData.add(nextIndex)
                positionToIndex[textureCoords] = nextIndex
                nextIndex++
            }
        }

        // nextIndex is now the number of unique vertices and sizes every per-vertex buffer.
        return FacesAndUVs(faces, uvs, indexData, nextIndex)
    }
    //endregion
}
