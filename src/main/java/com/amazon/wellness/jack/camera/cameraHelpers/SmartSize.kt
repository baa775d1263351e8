package com.amazon.wellness.jack.camera.cameraHelpers

import kotlin.math.max
import kotlin.math.min

/** 2-dimensional size that also keeps its long and short sides. */
class SmartSize(val width: Int, val height: Int) {
  /**
   * Orientation-independent sides: 480x640 and 640x480 both give long 640, short 480.
   */
  val long: Int
  val short: Int

  /** Simple string representation for debugging purposes. */
  override fun toString() = "SmartSize(${long}x$short)"

  init {
    long = max(width, height)
    short = min(width, height)
  }
}
