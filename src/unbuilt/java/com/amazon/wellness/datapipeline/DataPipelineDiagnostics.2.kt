package com.amazon.wellness.datapipeline

import androidx.annotation.VisibleForTesting
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val DP_DIAGNOSTICS_TAG = "DataPipelineDiagnostics"
private const val dateFormatString = "MM-dd-yyyy HH:mm:ss.SSS Z"
private const val serializedByteLimit = 15000000

private val mapper: ObjectMapper = jacksonObjectMapper()
private val utf8Charset = Charset.forName("utf-8")
private val newlineByteSize = "\n".toByteArray(utf8Charset).size

// Size of a serialized event in UTF-8 bytes, counting the newline separator while within the limit
val serializedEventReducer: SizeBasedReducer<String> = object : SizeBasedReducer<String> {
    // Adds a newline's bytes only while the running total is still within max; once over, the bare
    // length is returned, because the limit has already been crossed.
    override fun reduceToSize(t: String, acc: Int, max: Int): Int {
        val length = t.toByteArray(utf8Charset).size
        return if (acc <= max) length + newlineByteSize else length
    }
}

/**
 * Data Pipeline log diagnostics
 *
 * Maintains the 50 most recent [DataPipelineEvent]s
 */
internal class DataPipelineDiagnostics(maxEvents: Int = 50) {

    /**
     * Bounded queue, so once maxEvents is reached older events are dropped as new ones arrive.
     */
    @VisibleForTesting internal val events: CircularQueue<DataPipelineEvent> = CircularQueue(maxEvents)

    @Synchronized
    fun logEvent(event: DataPipelineEvent) {
        events.push(event)
    }

    /**
     * Holding the lock for the whole batch keeps it contiguous; the nested per-event calls
     * re-enter the same monitor, which is allowed.
     */
    @Synchronized
    fun logEvent(events: List<DataPipelineEvent>) {
        events.forEach(::logEvent)
    }

    suspend fun getAllEvents(): List<DataPipelineEvent> {
        // Copies under the lock so callers iterate a snapshot that later logEvent calls cannot
        // change.
        return synchronized(this) { events.toList() }
    }

}

internal fun DataPipelineEvent.serialize(): String {
    // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps digits
    // and separators fixed.
    val format = SimpleDateFormat(dateFormatString, Locale.US)
    val metadataJson = mapper.writeValueAsString(metadata)
    val messagesJson = mapper.writeValueAsString(messages)
    // Fields are pipe-delimited, so a pipe inside eventType or result makes the line ambiguous to
    // split.
    return "${format.format(Date(epochTime))}|$eventType|$result|$durationMs|$metadataJson|$messagesJson"
}

internal fun getDiagnosticFileName(dateString: String): String {
    return "axle-dp-diagnostics_$dateString.txt"
}

internal fun eventsToJs(events: List<DataPipelineEvent>): ReadableArray {
    val array = WritableNativeArray()
    events.forEach { event ->
        val map = WritableNativeMap()
        // The React Native bridge has no long type, so Long values go over as Double and lose
        // precision above 2^53.
        map.putDouble("epochTime", event.epochTime.toDouble())
        map.putString("eventType", event.eventType)
        map.putString("result", event.result)
        map.putDouble("durationMs", event.durationMs.toDouble())
        val metadata = WritableNativeMap()
        event.metadata.forEach { (key, value) -> metadata.putInt(key, value) }
        map.putMap("metadata", metadata)
        val messages = WritableNativeArray()
        event.messages.forEach { messages.pushString(it) }
        map.putArray("messages", messages)
        array.pushMap(map)
    }
    return array
}

@Suppress("UNCHECKED_CAST")
internal fun jsToEvents(events: ReadableArray): List<DataPipelineEvent> {
    // Casts are unchecked; a missing key or a wrong type throws ClassCastException or
    // NullPointerException when the map is read.
    return (events.toArrayList() as List<Map<String, Any>>).map { map ->
        AxleLog.debug(DP_DIAGNOSTICS_TAG, map.toString())
        DataPipelineEvent(
            epochTime = (map["epochTime"] as Double).toLong(),
            eventType = map["eventType"] as String,
            result = map["result"] as String,
            durationMs = (map["durationMs"] as Double).toLong(),
            messages = map["messages"] as List<String>,
            metadata = (map["metadata"] as Map<String, Double>).mapValues { it.value.toInt() }
        )
    }
}
