package com.amazon.axle.vbc.react.utils

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise

import java.io.File

/**
 * Helper method to handle log error, and reject the promise.
 */
fun logAndReject(tag: String, methodName: String, filepath: String,
                         ex: Exception, promise: Promise) {
    // The message joins tag and method as "tag.method", with the path in quotes, before the
    // exception text.
    AxleLog.error(tag, "${tag}.${methodName} on '${filepath}': ${ex}")
    promise.reject(ex)
}

/**
 * Checks if the file path exists or not.
 *
 * @param filepath the path to check
 * @return whether the path exists
 */
@Throws(Exception::class)
fun fileExists(filepath: String): Boolean {
    return File(filepath).exists()
}

/**
 * Helper function to create a new directory on Android.
 *
 * @param path The path to the directory (e.g. "/data/data/com.example/files/newfolder")
 *
 * @return Whether the directory exists afterwards
 */
@Throws(Exception::class)
fun createDirectory(path: String): Boolean {
    val dir = File(path)
    // mkdirs returns false if the directory already exists, so the existence check is what reports
    // success.
    dir.mkdirs()
    return dir.exists()
}
