/*
 * Derives per-vertex normals and tangent frames for a triangle mesh by adding each face's vector
 * into its three vertices and then normalizing the sums. calculateNormals gets each face's vector
 * from calculateFaceNormal. calculateTangentSpace also reads UVs through each vertex's
 * textureIndex, so positions and UVs can use separate index spaces. Both outputs are sized and
 * indexed by coordinates, not by UVs.
 */
package com.amazon.axle.vbc.bodymodel.graphics

import com.amazon.axle.vbc.bodymodel.Face
import com.amazon.axle.vbc.bodymodel.FacesAndUVs
import com.amazon.axle.vbc.bodymodel.model.Vector

fun calculateNormals(coordinates: List<Vector>, faces: List<Face>): List<Vector> {
    // The lambda builds a separate zero vector for each slot, so sums added at one vertex never
    // alias another vertex's entry.
    val normals = MutableList(coordinates.size) { Vector(0f, 0f, 0f) }

    for (face in faces) {
        // Face normals come back unit length, so each adjacent face weighs equally in the vertex
        // average whatever its area.
        val faceNormal = calculateFaceNormal(
            coordinates[face.vertex0.vertexIndex],
            coordinates[face.vertex1.vertexIndex],
            coordinates[face.vertex2.vertexIndex]
        )

        for (vertex in face.vertices) {
            normals[vertex.vertexIndex] += faceNormal
        }
    }

    normals.forEach { it.normalize() }
    return normals
}

fun calculateTangentSpace(
    coordinates: List<Vector>,
    facesAndUVs: FacesAndUVs
): TangentSpace {
    val faces = facesAndUVs.faces
    val uvs = facesAndUVs.uvs
    val tangents = MutableList(coordinates.size) { Vector(0f, 0f, 0f) }
    val bitangents = MutableList(coordinates.size) { Vector(0f, 0f, 0f) }

    for (face in faces) {
        val coordinate0 = coordinates[face.vertex0.vertexIndex]
        val coordinate1 = coordinates[face.vertex1.vertexIndex]
        val coordinate2 = coordinates[face.vertex2.vertexIndex]

        val uv0 = uvs[face.vertex0.textureIndex]
        val uv1 = uvs[face.vertex1.textureIndex]
        val uv2 = uvs[face.vertex2.textureIndex]

        val edge1 = coordinate1 - coordinate0
        val edge2 = coordinate2 - coordinate0

        val deltaUV1 = uv1 - uv0
        val deltaUV2 = uv2 - uv0
        // Inverse of the UV-edge determinant, which is finite only when the two UV edges are not
        // parallel. For example, deltaUV1=(1,0) and deltaUV2=(0,1) give scalar 1, tangent edge1
        // and bitangent edge2.
        val scalar = 1f / (deltaUV1.u * deltaUV2.v - deltaUV1.v * deltaUV2.u)

        val tangent = (edge1 * deltaUV2.v - edge2 * deltaUV1.v) * scalar
        val bitangent = (edge2 * deltaUV1.u - edge1 * deltaUV2.u) * scalar

        for (vertex in face.vertices) {
            tangents[vertex.vertexIndex] += tangent
            bitangents[vertex.vertexIndex] += bitangent
        }
    }

    tangents.forEach { it.normalize() }
    bitangents.forEach { it.normalize() }

    return TangentSpace(tangents, bitangents)
}

fun calculateFaceNormal(
    coordinate0: Vector,
    coordinate1: Vector,
    coordinate2: Vector
): Vector {
    val edge1 = coordinate1 - coordinate0
    val edge2 = coordinate2 - coordinate0
    // The direction follows the vertex winding, so swapping coordinate1 and coordinate2 flips the
    // normal.
    val normal = edge1.crossProduct(edge2)
    normal.normalize()
    return normal
}
