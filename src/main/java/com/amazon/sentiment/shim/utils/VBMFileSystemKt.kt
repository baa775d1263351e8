/*
 * Shared helpers for the native modules: one logs a failure then rejects its promise; two wrap
 * File checks.
 */
package com.amazon.sentiment.shim.utils

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import java.io.File

fun logAndReject(tag: String, methodName: String, filepath: String, ex: Exception, promise: Promise) {
  AxleLog.error(tag, "$tag.$methodName on '$filepath': $ex")
  promise.reject(ex)
}

@Throws(Exception::class)
fun fileExists(filepath: String): Boolean = File(filepath).exists()

@Throws(Exception::class)
fun createDirectory(path: String): Boolean {
  val dir = File(path)
  // mkdirs returns false for an already present folder, so success is read from exists() instead.
  dir.mkdirs()
  return dir.exists()
}
