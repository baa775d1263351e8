/*
 * Pairs a buffer of raw index bytes with how many indices it holds.
 */
package com.amazon.axle.vbc.bodymodel.filament

import java.nio.ByteBuffer

data class MeshIndexData(val indexByteBuffer: ByteBuffer, val indexCount: Int)
