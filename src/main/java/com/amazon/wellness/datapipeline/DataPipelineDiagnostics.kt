/*
 * Stores data pipeline diagnostic events in a shared queue and converts them for text output and
 * for the React Native bridge. logEvent and clear launch coroutines on GlobalScope and return at
 * once, so their effect lands later. getAllEvents hands a processor to the queue and suspends
 * until that processor receives a batch. Top-level helpers turn an event into a pipe-separated
 * line, measure lines in UTF-8 bytes, build a file name, and map events to and from bridge arrays.
 */
package com.amazon.wellness.datapipeline

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import kotlinx.coroutines.CompletableDeferred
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

class DataPipelineDiagnostics {
    /**
     * Returns the launched Job immediately, so a caller that needs the enqueue finished must join
     * that Job.
     */
    fun logEvent(events: List<DataPipelineEvent>) = GlobalScope.launch {
        val handler = SharedQueues.queueManager().dataPipelineDiagnosticsQueue
        handler.enqueue(events)
    }

    fun clear() = GlobalScope.launch {
        val handler = SharedQueues.queueManager().dataPipelineDiagnosticsQueue
        handler.clear()
    }

    suspend fun getAllEvents(): List<DataPipelineEvent> {
        val deferred = CompletableDeferred<List<DataPipelineEvent>>()
        val handler = SharedQueues.queueManager().dataPipelineDiagnosticsQueue
        // The block completes the deferred with the contents of the batch it receives and answers
        // NoOp. await below returns only after this block has run.
        handler.process {
            val resultList = it.batch.map { item -> item.content }
            deferred.complete(resultList)
            ProcessorResult.NoOp
        }
        return deferred.await()
    }
}

const val DP_DIAGNOSTICS_TAG = "DataPipelineDiagnostics"
private const val dateFormatString = "MM-dd-yyyy HH:mm:ss.SSS Z"
private const val serializedByteLimit = 15000000

private val mapper: ObjectMapper = jacksonObjectMapper()
private val utf8Charset = Charset.forName("utf-8")
private val newlineByteSize = "\n".toByteArray(utf8Charset).size

// Size of a serialized event in UTF-8 bytes, counting the newline separator while within the limit
val serializedEventReducer: SizeBasedReducer<String> = object : SizeBasedReducer<String> {
    override fun reduceToSize(t: String, acc: Int, max: Int): Int {
        val length = t.toByteArray(utf8Charset).size
        // While the running total acc is at or under max, an item counts its bytes plus the
        // one-byte newline; past max it counts only its own bytes. For example, "abc" gives 4 with
        // acc 10 and max 20, but 3 with acc 25.
        return if (acc <= max) length + newlineByteSize else length
    }
}

internal fun DataPipelineEvent.serialize(): String {
    // A new SimpleDateFormat is created on each call because that class isn't thread-safe. Z
    // writes a numeric offset such as -0800 in the default time zone.
    val format = SimpleDateFormat(dateFormatString, Locale.US)
    val metadataJson = mapper.writeValueAsString(metadata)
    val messagesJson = mapper.writeValueAsString(messages)
    return "${format.format(Date(epochTime))}|$eventType|$result|$durationMs|$metadataJson|$messagesJson"
}

internal fun getDiagnosticFileName(dateString: String): String {
    return "axle-dp-diagnostics_$dateString.txt"
}

internal fun eventsToJs(events: List<DataPipelineEvent>): ReadableArray {
    val array = WritableNativeArray()
    events.forEach { event ->
        val map = WritableNativeMap()
        // The bridge map has no long type, so epochTime and durationMs cross as doubles.
        // jsToEvents reads them back as Double and truncates them to Long.
        map.putDouble("epochTime", event.epochTime.toDouble())
        map.putString("eventType", event.eventType)
        map.putString("result", event.result)
        map.putDouble("durationMs", event.durationMs.toDouble())
        val metadata = WritableNativeMap()
        // Metadata values are written with putInt but come back from the bridge as Double, which
        // is why jsToEvents applies toInt to each value.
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
    // Expects the keys written by eventsToJs. A missing key or a value of the wrong type makes a
    // cast throw, which fails the whole conversion.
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
