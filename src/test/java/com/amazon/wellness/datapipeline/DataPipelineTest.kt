/*
 * Runs native modules behind BridgeHost, which takes each call's arguments as a JSON array and
 * keeps a growing list of records (resolutions, rejections and events) that the tests read. One
 * test initializes the data pipeline manifest, logs a diagnostics event through its module and
 * polls getAllEvents until the event is read back. The other test defines a string queue module on
 * top of ReactQueueModule with SQLite storage. It enqueues three items, receives them as one job
 * in a process event, reports the job done and checks that the next job is empty. Both helpers
 * find a call's result through the record count taken before the call.
 */
package com.amazon.wellness.datapipeline

import android.app.Application
import android.content.Intent
import android.view.View
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.ReactNativePackageParameters
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.fasterxml.jackson.core.type.TypeReference
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataPipelineTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
    }

    /**
     * The record count taken before the call is the index of its result. For example, with 4
     * records before, it waits for 5, and element 4 is this call's record; if none comes within 10
     * s, the test fails.
     */
    private fun BridgeHost.settle(module: String, method: String, args: String): Record {
        val before = getRecords().size
        call(module, method, args)
        return waitForRecords(before + 1, 10_000).getOrNull(before)
            ?: throw AssertionError("$module.$method did not settle")
    }

    /**
     * Polls every 20 ms, for up to 10 s, for the first event with this name among the records
     * after index `after`, so events recorded before that point are skipped.
     */
    private fun BridgeHost.nextEvent(name: String, after: Int): Record {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            getRecords().drop(after).firstOrNull { it.kind == Record.Kind.EVENT && it.name == name }
                ?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no $name event")
    }

    @Test
    fun diagnosticsEventsLoggedFromJsAreReadBack() {
        // The manifest is initialized before its React package is created and handed to the host.
        dataPipelineManifest.initialize!!(InitializationParameters(app, { Intent() }), GlobalScope)
        val host = BridgeHost(app, listOf(dataPipelineManifest.createReactNativePackage!!(ReactNativePackageParameters(app))))

        // The JSON array holds the method's one argument, a list with a single event.
        host.call(
            DP_DIAGNOSTICS_TAG, "logEvents",
            """[[{"epochTime": 1000, "eventType": "Upload", "result": "Success", "durationMs": 12,
                 "metadata": {"items": 3}, "messages": ["sent"]}]]"""
        )
        // logEvents enqueues in the background, so the read is repeated until the event is there.
        // Other parts' tests in the same process may have logged events of their own before.
        var event: ReadableMap? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (event == null && System.currentTimeMillis() < deadline) {
            // Each pass makes a new getAllEvents call and waits for it to settle; its first value
            // is the array of stored events.
            val events = host.settle(DP_DIAGNOSTICS_TAG, "getAllEvents", "[]").values[0] as ReadableArray
            event = (0 until events.size()).map { events.getMap(it)!! }.firstOrNull { it.getString("eventType") == "Upload" }
        }
        // If no Upload event appeared within 10 s, `!!` throws a NullPointerException here, which
        // fails the test.
        event!!
        assertEquals("Upload", event.getString("eventType"))
        assertEquals("Success", event.getString("result"))
        // Numbers cross the bridge as doubles, so a durationMs of 12 is read back as 12.0.
        assertEquals(12.0, event.getDouble("durationMs"), 0.0)
        assertEquals(3, event.getMap("metadata")!!.getInt("items"))
        assertEquals("sent", event.getArray("messages")!!.getString(0))
    }

    /** A React queue of strings kept in SQLite, as a JS-facing part would define one. */
    private class StringQueueModule(context: ReactApplicationContext) :
        ReactQueueModule<String>(context, "StringQueue", "StringQueue.process", "StringQueue.change") {
        /**
         * BatchSize.AllItems lets one job take every queued item, which is why all three items
         * come in a single process event.
         */
        private val queue = createQueue(
            QueueActorConfiguration.SQLiteQueueActorConfiguration(
                name = "StringQueue",
                metrics = createServiceMetrics(context, "QueueActor"),
                serializer = JacksonQueueMessageSerializer(object : TypeReference<QueueMessageContainer<String>>() {}),
                batchSize = BatchSize.AllItems,
            ),
            context,
        )

        /**
         * Returns the one queue built when the module was constructed.
         */
        override suspend fun getQueue(): QueueHandler<String> = queue

        /**
         * Each element of the JS array becomes one queue item, and a null element throws.
         */
        override fun convert(rnMessage: ReadableArray): List<String> =
            (0 until rnMessage.size()).map { rnMessage.getString(it)!! }

        /**
         * Puts the contents of the job's items into the JS payload under "items", in batch order.
         */
        override suspend fun preprocessItem(item: ProcessorInput<String>, jsPojo: WritableMap) {
            jsPojo.putArray("items", Arguments.fromList(item.batch.map { it.content }))
        }

        /**
         * Each of these four overrides only delegates to its base method.
         */
        override fun process(promise: Promise) {
            baseProcess(promise)
        }

        override fun done(id: String, promise: Promise) {
            baseDone(id, promise)
        }

        override fun registerListener(promise: Promise) {
            baseRegisterListener(promise)
        }

        override fun enqueue(rnMessage: ReadableArray, promise: Promise) {
            baseEnqueue(rnMessage, promise)
        }
    }

    private class StringQueuePackage : ReactPackage {
        override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            listOf(StringQueueModule(reactContext))

        override fun createViewManagers(
            reactContext: ReactApplicationContext
        ): List<ViewManager<View, ReactShadowNode<*>>> = emptyList()
    }

    @Test
    fun reactQueueHandsItemsToJsInOrderAndRemovesThemWhenDone() {
        val host = BridgeHost(app, listOf(StringQueuePackage()))
        // The enqueue call resolves its promise.
        assertEquals(Record.Kind.RESOLVE, host.settle("StringQueue", "baseEnqueue", """[["first", "second", "third"]]""").kind)

        // The record count before processing starts, so nextEvent ignores older events.
        var seen = host.getRecords().size
        host.settle("StringQueue", "baseProcess", "[]")
        // The event's first value is the job payload, holding a jobId and the items that
        // preprocessItem added.
        val job = host.nextEvent("StringQueue.process", seen).values[0] as ReadableMap
        assertEquals(listOf<Any>("first", "second", "third"), job.getArray("items")!!.toArrayList())
        // Reports the job done by its id.
        host.settle("StringQueue", "baseDone", """["${job.getString("jobId")}"]""")

        // Once JS reports the job done, its items are gone from the queue.
        seen = host.getRecords().size
        host.settle("StringQueue", "baseProcess", "[]")
        val next = host.nextEvent("StringQueue.process", seen).values[0] as ReadableMap
        // A process event is still sent when nothing is queued, with an empty item list.
        assertEquals(emptyList<Any>(), next.getArray("items")!!.toArrayList())
    }
}
