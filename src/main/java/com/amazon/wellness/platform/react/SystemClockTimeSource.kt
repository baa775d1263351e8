package com.amazon.wellness.platform.react

import android.os.SystemClock

import kotlin.jvm.JvmStatic

/**
 * Wraps SystemClock behind a stable JVM-static entry point usable from inline callers.
 */
public object SystemClockTimeSource {
  /**
   * Returns milliseconds since boot, not counting time spent in deep sleep.
   */
  @JvmStatic
  public fun uptimeMillis(): Long = SystemClock.uptimeMillis()
}
