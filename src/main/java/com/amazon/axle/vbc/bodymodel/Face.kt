/*
 * Holds one triangle's three textured vertices, also in order as a list.
 */
package com.amazon.axle.vbc.bodymodel

data class Face(val vertex0: TexturedVertex, val vertex1: TexturedVertex, val vertex2: TexturedVertex) {
    val vertices = listOf(vertex0, vertex1, vertex2)
}
