/*
 * Pairs a buffer of raw vertex bytes with how many vertices it holds.
 */
package com.amazon.axle.vbc.bodymodel.filament

import java.nio.ByteBuffer

data class MeshVertexData(val vertexByteBuffer: ByteBuffer, val vertexCount: Int)
