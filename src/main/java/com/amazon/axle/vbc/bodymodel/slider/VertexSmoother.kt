package com.amazon.axle.vbc.bodymodel.slider

import android.content.res.AssetManager

import com.amazon.axle.vbc.bodymodel.Face
import com.amazon.axle.vbc.bodymodel.MeshTopology
import com.amazon.axle.vbc.bodymodel.TexturedVertex
import com.amazon.axle.vbc.bodymodel.graphics.calculateFaceNormal
import com.amazon.axle.vbc.bodymodel.model.Vector

class VertexSmoother(private val assets: AssetManager) {

    /**
     * Map of each vertex index within the contour of the body to a list of faces that
     * the vertex belongs to.
     */
    private val vertexFaces: MutableMap<Int, MutableList<Face>> = mutableMapOf()

    /**
     * Only contour and belly vertices get an entry, so faces are recorded just for those and every
     * other vertex index is ignored when faces are added.
     */
    init {
        (MeshTopology.contourVertexIndices(assets).union(MeshTopology.bellyVertexIndices.asIterable())).forEach { vertexIndex ->
            vertexFaces[vertexIndex] = mutableListOf()
        }
        MeshTopology.getFacesAndUvs(assets).faces.forEach { face ->
            face.vertices.forEach { vertex ->
                vertexFaces[vertex.vertexIndex]?.add(face)
            }
        }
    }

    fun smoothBodyVertices(body: List<Vector>): List<Vector> {
        // Contour vertices are smoothed once, then belly vertices twice; each pass reads the
        // previous pass's output, so the order and repeat count change the result.
        return smoothBodyVertices(
            smoothBodyVertices(
                smoothBodyVertices(body, MeshTopology.contourVertexIndices(assets)),
                MeshTopology.bellyVertexIndices
            ),
            MeshTopology.bellyVertexIndices
        )
    }

    /**
     * Get a list of vertices for the body mesh, where the specified contour vertices have been smoothed.
     * Smoothing is done by restricting vertex movement to the plane formed by the normal at the vertex,
     * and the average of its neighbors.
     */
    private fun smoothBodyVertices(body: List<Vector>, vertexIndices: IntArray): List<Vector> {
        // Neighbours and normals are read from the unmodified body, so vertices smoothed earlier
        // in this pass do not affect later ones.
        val smoothedVertices = body.toMutableList()
        for (index in vertexIndices) {
            val normal = calculateNormal(body, index)
            val vertex = body[index]

            // Throws if an index was not registered in init; only contour and belly indices are
            // valid here.
            val faces = vertexFaces[index]!!
            val neighbours = mutableListOf<TexturedVertex>()
            faces.forEach {
                neighbours.addAll(mutableListOf(it.vertex0, it.vertex1, it.vertex2))
            }

            // Set drops vertices shared by several faces, so a neighbour counts once in the
            // average; the vertex itself is excluded.
            val uniqueNeighbours = neighbours.filter { it.vertexIndex != index }.toSet()
            // reduce throws on an empty set, so each vertex needs at least one face with another
            // vertex. Example: neighbours (0,0,0) and (2,0,0) average to (1,0,0).
            val averageNeighbour =
                uniqueNeighbours.map { body[it.vertexIndex] }.reduce { acc, v -> acc + v }.times(1f / uniqueNeighbours.size)

            // Moves the vertex only along its normal, by the component of (average - vertex) on
            // the normal. Example: offset (1,2,0) with normal (0,1,0) moves it by (0,2,0).
            smoothedVertices[index] = vertex + normal * ((averageNeighbour - vertex).dot(normal))
        }
        return smoothedVertices
    }

    /**
     * Calculate the normal of the vertex at [vertexIndex] in [body] by finding the average normal
     * of all the faces that it belongs to.
     */
    private fun calculateNormal(body: List<Vector>, vertexIndex: Int): Vector {
        // Face normals are summed, then normalized, giving the direction of the average face
        // normal.
        var normal = Vector(0f, 0f, 0f)
        vertexFaces[vertexIndex]?.forEach {
            normal += calculateFaceNormal(
                body[it.vertex0.vertexIndex],
                body[it.vertex1.vertexIndex],
                body[it.vertex2.vertexIndex]
            )
        }
        normal.normalize()
        return normal
    }
}
