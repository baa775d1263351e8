/*
 * Bridges device and file helpers to JavaScript. It keeps the screen awake and locks orientation
 * on the current activity, reads charging state and battery percent from the sticky battery
 * broadcast, and writes, checks, creates and deletes files. Every React method settles the Promise
 * passed from JS. Most wrap their work in try/catch and reject through LogAndReject. writeFile
 * goes through getOutputStream and getFileUri, which turn a bare path or a URI string into a
 * content resolver stream. The top-level getVideoDuration function reads video metadata for the
 * React method of the same name.
 */
package com.amazon.wellness.jack.react

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.BatteryManager
import android.view.WindowManager
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.common.io.BaseEncoding
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream

private const val TAG = "JackNativeUtils"
/**
 * getFileUri prepends this to bare paths so they parse as file URIs.
 */
private const val FILE_PREFIX = "file://"

/**
 * deleteRecordedVideos sends this fixed code to JS whatever the underlying exception was, so
 * callers can match on it.
 */
private const val ERROR_DELETE_ASSET_FAILED = "DELETE_ASSET_FAILED"

@Suppress("UnusedParameter", "TooManyFunctions")
class NativeUtils internal constructor(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Shared failure path: it logs the method name, the path and the exception, then rejects with
     * the exception itself so JS receives its message.
     */
    fun LogAndReject(method: String, filepath: String, exception: Exception, promise: Promise) {
        AxleLog.error(TAG, "NativeUtils.$method on '$filepath': $exception")
        promise.reject(exception)
    }

    /**
     * Sets or clear the keep_screen_awake flag
     */
    @ReactMethod
    fun toggleScreenWake(keepScreenAwake: Boolean, promise: Promise) {
        // This is null when no activity is attached, and the method then resolves false so JS can
        // tell that no flag was changed.
        val currentActivity = reactApplicationContext.currentActivity

        // Make sure we have an activity
        if (currentActivity == null) {
            promise.resolve(false)
            return
        }

        // Window flags are changed on the UI thread, and the promise resolves true only after that
        // runnable has run there.
        currentActivity.runOnUiThread {
            if (keepScreenAwake) {
                currentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                currentActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

            promise.resolve(true)
        }
    }

    @ReactMethod
    fun isCharging(promise: Promise) {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null, so there is nothing to unregister.
        val batteryStatus = reactApplicationContext.registerReceiver(null, intentFilter)
        // A missing intent or a missing extra yields -1, which matches neither charging state, so
        // the result is false.
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        AxleLog.debug(TAG, "isCharging status: $status")

        // Both CHARGING and FULL count as true, while DISCHARGING, NOT_CHARGING and UNKNOWN give
        // false.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL

        AxleLog.debug(TAG, "isCharging charging: $isCharging")
        promise.resolve(isCharging)
    }

    /**
     * Returns the current percent charge of the battery
     * @param promise Return percent battery between 0-100
     */
    @ReactMethod
    fun getBatteryLevel(promise: Promise) {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = reactApplicationContext.registerReceiver(null, intentFilter)
        AxleLog.debug(TAG, "getBatteryLevelSync batteryStatus: $batteryStatus")
        // The level is scaled to a percentage, so level 45 on scale 50 gives 4500 / 50 = 90.0.
        // With no intent, pctBattery is null and JS receives null.
        val pctBattery: Float? = batteryStatus?.let { intent ->
            val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            ((level * 100).toFloat()) / scale
        }

        AxleLog.debug(TAG, "getBatteryLevelSync batteryPct: $pctBattery")
        promise.resolve(pctBattery)
    }

    /**
     * deletes all files in the Jack Videos directory.
     * @param directoryName: directory to get files from
     * @param promise: A promise that resolves with the result of the deletion and rejects if it fails
     *
     */
    @ReactMethod
    fun deleteRecordedVideos(directoryName: String, promise: Promise) {
        try {
            val context = reactApplicationContext
            val directoryContentResolver = getVideosDirectory(directoryName, context)
            val result = deleteAllAssets(directoryContentResolver)
            promise.resolve(result)
        } catch (e: Exception) {
            // The full exception is logged here, but JS only receives the
            // ERROR_DELETE_ASSET_FAILED code.
            AxleLog.error(TAG, "Failed to deleteAllAssets with Exception: $e", e)
            promise.reject(ERROR_DELETE_ASSET_FAILED, Exception(ERROR_DELETE_ASSET_FAILED))
        }
    }

    fun getFileUri(filepath: String): Uri {
        var uri = Uri.parse(filepath)
        // Convert to a file path if needed
        if (uri.scheme == null) {
            // If file is a directory, throw an exception
            if (File(filepath).isDirectory) {
                // A bare path naming a directory is refused before any stream is opened. Strings
                // that have a scheme skip this check.
                throw IOException("Illegal operation on a directory, read $filepath")
            }
            uri = Uri.parse(FILE_PREFIX + filepath)
        }
        return uri
    }

    fun getOutputStream(filepath: String): OutputStream {
        val uri = getFileUri(filepath)
        val outputStream: OutputStream?
        try {
            // Mode "w" opens the target for writing through the content resolver, so both file and
            // content URIs work here.
            outputStream = reactApplicationContext.contentResolver.openOutputStream(uri, "w")
        } catch (e: FileNotFoundException) {
            // The exception is rewrapped as an IOException that carries the path for the log line.
            throw IOException("FileNotFound: $e, open $filepath")
        }

        if (outputStream == null) {
            // openOutputStream can return null, so null is turned into an IOException and callers
            // only have to handle exceptions.
            throw IOException("Could not open an output stream for $filepath")
        } else {
            return outputStream
        }
    }

    /**
     * Writes a base64 string to a file
     * @param filepath File path to the file
     * @param base64Content base64 string
     * @note: make sure base64content is ONLY the base64 content with no `data:` prefix.
     */
    @ReactMethod
    fun writeFile(filepath: String, base64Content: String, promise: Promise) {
        try {
            // Decoding runs before the file is opened, so malformed base64 throws and is rejected
            // without the file being opened or truncated.
            val buf = BaseEncoding.base64().decode(base64Content)
            val os = getOutputStream(filepath)
            os.write(buf)
            os.close()
            promise.resolve(null)
        } catch (e: Exception) {
            LogAndReject("writeFile", filepath, e, promise)
        }
    }

    @ReactMethod
    fun exists(filepath: String, promise: Promise) {
        try {
            // This takes a plain filesystem path and does not parse it as a URI.
            val file = File(filepath)
            promise.resolve(file.exists())
        } catch (e: Exception) {
            LogAndReject("exists", filepath, e, promise)
        }
    }

    @ReactMethod
    fun mkdir(filepath: String, promise: Promise) {
        try {
            val file = File(filepath)
            file.mkdirs()
            // mkdirs returns false when the directory already exists, so success is judged by
            // exists() afterwards instead of by that return value.
            if (!file.exists()) {
                throw IOException("Failed to create directory '$filepath'")
            }
            promise.resolve(null)
        } catch (e: Exception) {
            LogAndReject("mkdir", filepath, e, promise)
        }
    }

    /**
     * The walk is depth-first: children are deleted before their directory because File.delete
     * fails on a non-empty directory. Results of the individual deletes are not checked.
     */
    fun DeleteRecursive(file: File) {
        if (file.isDirectory) {
            for (child in file.listFiles()) {
                DeleteRecursive(child)
            }
        }

        file.delete()
    }

    /**
     * Deletes a file or a directory.
     * @param filepath path of the file or directory to delete
     */
    @ReactMethod
    fun unlink(filepath: String, promise: Promise) {
        try {
            val file = File(filepath)
            if (!file.exists()) {
                // A missing path is rejected rather than treated as already deleted.
                throw Exception("$filepath does not exist")
            }
            DeleteRecursive(file)
            promise.resolve(null)
        } catch (e: Exception) {
            LogAndReject("unlink", filepath, e, promise)
        }
    }

    @ReactMethod
    fun getDomainAbsoluteStoragePath(promise: Promise) {
        try {
            val context = reactApplicationContext
            promise.resolve(getAbsoluteStoragePath(context))
        } catch (e: Exception) {
            AxleLog.error(TAG, "getDomainAbsolutePath: $e", e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getDocumentDirectoryPath(promise: Promise) {
        try {
            val context = reactApplicationContext
            // filesDir is the app's private internal storage directory.
            promise.resolve(context.filesDir.absolutePath)
        } catch (e: Exception) {
            AxleLog.error(TAG, "getDocumentDirectoryPath: $e", e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun lockOrientationLandscape(promise: Promise) {
        try {
            val activity = this.currentActivity
            if (activity == null) {
                AxleLog.verbose(TAG, "lockOrientationLandscape: getCurrentActivity returned null")
                return
            }

            // SENSOR_LANDSCAPE allows either landscape direction and follows the sensor between
            // them.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            promise.resolve(null)
        } catch (e: Exception) {
            AxleLog.error(TAG, "lockOrientationLandscape: $e", e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun lockOrientationPortrait(promise: Promise) {
        try {
            val activity = this.currentActivity
            if (activity == null) {
                AxleLog.verbose(TAG, "lockOrientationPortrait: getCurrentActivity returned null")
                return
            }

            // PORTRAIT fixes the normal upright portrait with no sensor-based flipping.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            promise.resolve(null)
        } catch (e: Exception) {
            AxleLog.error(TAG, "lockOrientationPortrait: $e", e)
            promise.reject(e)
        }
    }

    /**
     * Retrieves the video duration for the filepath specified in seconds
     * @param filepath Path of video to get duration for
     * @returns A promise that returns a String representing the duration of the video in seconds,
     * or an Exception if something went wrong
     */
    @ReactMethod
    fun getVideoDuration(filepath: String, promise: Promise) {
        try {
            AxleLog.info(TAG, "getVideoDuration $filepath")
            // This calls the top-level getVideoDuration(String), which differs from this method by
            // its parameter list. The seconds value is sent as a string, so 12.5 becomes "12.5".
            promise.resolve(getVideoDuration(filepath).toString())
        } catch (e: Exception) {
            LogAndReject("getVideoDuration", filepath, e, promise)
        }
    }

    override fun getName(): String {
        return "NativeUtils"
    }
}

/**
 * MediaMetadataRetriever reports duration in milliseconds, and this function returns seconds, so
 * "12500" gives 12.5.
 */
internal fun getVideoDuration(filepath: String): Double {
    val duration: Double
    val retriever = MediaMetadataRetriever()
    // Exceptions from setDataSource propagate to the caller, which the React method turns into a
    // rejection.
    retriever.setDataSource(filepath)
    val metadataDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    // A missing duration key gives -1.0, which the division below turns into -0.001.
    duration = metadataDuration?.toDouble() ?: -1.0
    retriever.release()

    return duration / 1000
}
