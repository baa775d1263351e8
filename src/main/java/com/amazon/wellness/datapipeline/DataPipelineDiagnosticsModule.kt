/*
 * Bridges JavaScript to one DataPipelineDiagnostics instance held per module. logEvents converts a
 * ReadableArray and passes it in. The promise methods read getAllEvents back in one of three
 * forms: as JS values, as newline-joined serialized text, or as a file under the app's external
 * Downloads directory. Each promise body runs through runAsync and rewraps any Throwable in a
 * PromiseException carrying its own message.
 */
package com.amazon.wellness.datapipeline

import android.os.Environment
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.runAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import kotlinx.coroutines.Job
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DataPipelineDiagnosticsModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val diagnostics = DataPipelineDiagnostics()

    @ReactMethod
    fun logEvents(events: ReadableArray) {
        // The raw array is logged under the module tag before conversion, so the input reaches the
        // log even if jsToEvents throws.
        AxleLog.info(DP_DIAGNOSTICS_TAG, events.toString())
        val iter = jsToEvents(events)
        diagnostics.logEvent(iter)
    }

    @ReactMethod
    fun writeEventLogToDisk(promise: Promise): Job = promise.runAsync {
        try {
            // Log to disk only allowed on non-release builds.
            val buildInfo = BuildInfo.currentAsync()
            // Release builds stop here; the outer catch rewraps this exception as well, so the
            // caller sees "Couldn't write log to disk" with this one as the cause.
            if (buildInfo.isReleaseBuild) {
                throw PromiseException("Writing debug info to disk is only supported on non-release builds.", RuntimeException())
            }
            // Locale.US keeps the stamp in a fixed form whatever the device locale, and the stamp
            // then feeds the file name.
            val timestamp = SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS Z", Locale.US).format(Date())
            val file = getDiagnosticFileName(timestamp)
            val allEvents = diagnostics.getAllEvents()
            val contents = serializeEvents(allEvents)
            val dir = File(reactContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ndp-logs")
            // Creates ndp-logs and any missing parent folders before the write; an existing folder
            // is left as it is.
            dir.mkdirs()
            val fileToWrite = File(dir, file)
            fileToWrite.writeText(contents)
            "${dir.path}/${file}"
        } catch (t: Throwable) {
            throw PromiseException("Couldn't write log to disk", t)
        }
    }

    @ReactMethod
    fun getAllEvents(promise: Promise): Job = promise.runAsync {
        try {
            val allEvents = diagnostics.getAllEvents()
            eventsToJs(allEvents)
        } catch (t: Throwable) {
            throw PromiseException("Couldn't get events", t)
        }
    }

    @ReactMethod
    fun getSerializedEvents(promise: Promise): Job = promise.runAsync {
        try {
            val allEvents = diagnostics.getAllEvents()
            serializeEvents(allEvents)
        } catch (t: Throwable) {
            throw PromiseException("Couldn't serialize events", t)
        }
    }

    /**
     * Each event is serialized separately, the list passes through takeUntilSize with a 15000000
     * limit and serializedEventReducer, and what remains is joined one event per line.
     */
    private fun serializeEvents(allEvents: List<DataPipelineEvent>): String {
        return allEvents
            .map { it.serialize() }
            .takeUntilSize(15000000, serializedEventReducer)
            .joinToString("\n")
    }

    override fun getName(): String {
        return DP_DIAGNOSTICS_TAG
    }
}
