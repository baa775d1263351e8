package com.amazon.wellness.connectivity.fitnessData

import java.io.ByteArrayInputStream

/**
 * An extension for ByteArrayInputStream to support skipping to a given index.
 * This will help us make sure that the custom decode functions do not double read
 * bytes.
 */
internal class FitnessDataInputStream(byteArray: ByteArray) : ByteArrayInputStream(byteArray) {
  val bytesCount get() = count

  val bytesPos get() = pos

  /**
   * A copy is returned, so slicing or changing it never affects the stream's buffer.
   */
  val byteArray get() = buf.clone()
  /**
   * Skips so the next read starts just after targetIndex; for example, at pos 3 with target 9 it
   * skips 7 bytes.
   */
  fun skipTo(targetIndex: Int): Long {
    return skip((targetIndex - pos + 1).toLong())
  }
}
