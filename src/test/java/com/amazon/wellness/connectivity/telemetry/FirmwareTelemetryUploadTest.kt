/*
 * Records three firmware metrics and checks that they reach a local HTTP server only once a full
 * batch of three is queued, and then as one request. The test first makes the active network look
 * like validated Wi-Fi and supplies a signed-in account, actor and token. It then wires a metrics
 * queue into an upload handler, whose HTTP client and serializer target the server, and wires both
 * into a recorder. The server's handler thread puts each request body into `uploads`, and the test
 * thread waits on that queue with timeouts. The services origin system property is set when the
 * test instance is built and is restored in `stopServer`.
 */
package com.amazon.wellness.connectivity.telemetry

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.connectivity.ConnectivityLogger
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.telemetry.operational.FirmwareMetricsQueue
import com.amazon.wellness.connectivity.telemetry.operational.FirmwareTelemetryPutRequestSerializer
import com.amazon.wellness.connectivity.telemetry.operational.FirmwareTelemetryRecorder
import com.amazon.wellness.connectivity.telemetry.operational.FirmwareTelemetryStage
import com.amazon.wellness.connectivity.telemetry.operational.FirmwareTelemetryUploadHandler
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.util.SERVICES_ORIGIN_PROPERTY
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Firmware metrics a band reports are recorded, and once a full batch is queued they go to the telemetry endpoint,
 * here a server on this machine, in one request.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareTelemetryUploadTest {
    /**
     * Filled by the server's handler thread and drained by the test thread; a blocking queue lets
     * the test wait for a request with a timeout instead of sleeping.
     */
    private val uploads = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.port, and
     * a backlog of 0 takes the system default. The server starts while the test instance is being
     * built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The context for "/" answers every path, so the /fw/data upload path needs no context of
        // its own.
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // A length of -1 means the response has no body; the body is queued only after the
            // reply is sent and the exchange closed.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
            uploads.add(body)
        }
        start()
    }

    /** The app's services setting points at this server for the test (README, "The app's services"). */
    private val origin = System.setProperty(SERVICES_ORIGIN_PROPERTY, "http://127.0.0.1:${server.address.port}")

    @After
    fun stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0)
        // Puts back the earlier origin, or clears the property if none was set, so later tests in
        // the same JVM see the setting they started with.
        origin?.let { System.setProperty(SERVICES_ORIGIN_PROPERTY, it) } ?: System.clearProperty(SERVICES_ORIGIN_PROPERTY)
    }

    @Test
    fun metricsAreUploadedOnlyOnceABatchIsFull() {
        val app = RuntimeEnvironment.getApplication()
        // The "debug" build type given here is what the last assertions expect to get back as
        // "Debug" from BuildInfo.current().
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Makes the active network report Wi-Fi transport with internet and validated
        // capabilities; this is done before AxleNetwork.init is called.
        shadowOf(connectivityManager).setNetworkCapabilities(
            connectivityManager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        )
        AxleNetwork.init(app)
        // The mapping and the token below are both keyed by this same account id and actor id, so
        // the three values must agree.
        MAPAccountManager.supplyAccount("amzn1.account.TEST")
        MAPActorManager(app).setActorMapping(
            "amzn1.account.TEST", "amzn1.actor.person.did.P1", "com.amazon.wellness.auth.current.authenticated.actor"
        )
        TokenManagement.supplyToken(
            "amzn1.account.TEST", "amzn1.actor.person.did.P1",
            "${app.packageName}/com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", "Atza|token"
        )

        val metrics = createMetrics(app)
        val logger = ConnectivityLogger()
        val authentication = Authentication(app)
        val queue = FirmwareMetricsQueue.create(app, metrics, logger)
        // A batch size of 3 is what keeps the first two recorded metrics queued and lets the third
        // start the upload.
        val uploader = FirmwareTelemetryUploadHandler(
            queue,
            OkHttpTelemetryServiceClient(
                OkHttpClient(), authentication, "http://127.0.0.1:${server.address.port}/fw/data", logger,
                FirmwareTelemetryPutRequestSerializer
            ),
            SyncEventOrchestrator(ServiceMetrics(metrics, "FwTelemetryOrchestrator"), FirmwareTelemetryStage),
            BuildInfo.current(), authentication, "15", metrics, logger,
            batchSize = 3
        )
        // The recorder writes into the same queue that the uploader reads, and it is given the
        // uploader itself.
        val recorder = FirmwareTelemetryRecorder(queue, uploader, debounceTimeMillis = 100)
        // Wraps recordMetric in runBlocking so the test thread waits for each record; every metric
        // carries the same attributes, whose serial, device type and dimension are checked in the
        // uploaded body.
        fun record(name: String, value: String) = runBlocking {
            recorder.recordMetric(
                name, value, MetricType.COUNTER,
                AccessoryAnalyticsAttributes("Band", "A1DEVTYPE", 1_700_000_000_000, "2.4.1", "G0SERIAL7", mapOf("metricValue1" to "low"))
            )
        }

        record("BatteryLevel", "87")
        record("Reconnects", "2")
        // Two metrics are less than a batch: they stay queued.
        assertNull(uploads.poll(2, TimeUnit.SECONDS))

        record("Resets", "1")
        // The third metric fills the batch, and 20 seconds bounds the wait for the upload.
        val upload = uploads.poll(20, TimeUnit.SECONDS)
        assertNotNull(upload)
        val body = JSONObject(upload!!)
        val data = body.getJSONArray("data")
        // All three metrics come in one body, in the order they were recorded.
        assertEquals(listOf("BatteryLevel", "Reconnects", "Resets"), (0 until data.length()).map { data.getJSONObject(it).getString("metricName") })
        assertEquals("87", data.getJSONObject(0).getString("metricValue"))
        // MetricType.COUNTER is written in lower case.
        assertEquals("counter", data.getJSONObject(0).getString("metricType"))
        assertEquals("low", data.getJSONObject(0).getJSONObject("metricDimensions").getString("metricValue1"))
        val dataSource = body.getJSONObject("dataSource")
        assertEquals("G0SERIAL7", dataSource.getString("id"))
        assertEquals("A1DEVTYPE", dataSource.getJSONObject("deviceMetadata").getString("deviceType"))
        assertEquals("Debug", dataSource.getJSONObject("softwareMetadata").getString("buildType"))
        // No second request follows, so the batch is sent once.
        assertNull(uploads.poll(1, TimeUnit.SECONDS))
    }
}
