/*
 * Sorts a width and height into long and short sides, so 720x1280 prints as 1280x720.
 */
package com.amazon.vf.camera.cameraHelpers

import kotlin.math.max
import kotlin.math.min

class SmartSize(val width: Int, val height: Int) {
  val long = max(width, height)
  val short = min(width, height)
  override fun toString() = "SmartSize(${long}x${short})"
}
