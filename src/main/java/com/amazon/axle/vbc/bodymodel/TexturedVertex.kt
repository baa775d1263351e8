/*
 * Pairs a vertex index with a texture index, compared by value.
 */
package com.amazon.axle.vbc.bodymodel

data class TexturedVertex(val vertexIndex: Int, val textureIndex: Int)
