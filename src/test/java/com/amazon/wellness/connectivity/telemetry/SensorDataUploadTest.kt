/*
 * Moves sensor data from a simulated band through the accessory SDK's session repositories into a
 * downloader, which queues each block and passes it to an upload handler that PUTs it to a local
 * HTTP server. setUp fakes a validated Wi-Fi network and a signed-in account with a token. It then
 * builds one queue and one orchestrator that the uploader and the downloader share, and opens a
 * session whose device and firmware information is supplied before it is marked connected. The
 * server records each request's method, path, Map header and body, and it answers with the codes
 * put into `answers`, or 200 once none is left. The tests check the blocks' order and contents,
 * and which failed upload is sent again at a later sync.
 */
package com.amazon.wellness.connectivity.telemetry

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessoryTransport
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass.DiagnosticsType
import com.amazon.alexa.accessory.protocol.Firmware
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.connectivity.ConnectivityLogger
import com.amazon.wellness.connectivity.providers.ConnectivityDeviceInformationProvider
import com.amazon.wellness.connectivity.providers.ConnectivityDiagnosticsProvider
import com.amazon.wellness.connectivity.providers.ConnectivityFirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.ConnectivityResetConnectionProvider
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataPutRequestSerializer
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataUploadHandler
import com.amazon.wellness.connectivity.telemetry.datacollection.DataCollectionQueue
import com.amazon.wellness.connectivity.telemetry.datacollection.DataCollectionStage
import com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloader
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.amazon.wellness.platform.util.SERVICES_ORIGIN_PROPERTY
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Before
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
 * Sensor data that a band holds is read through the accessory SDK, queued, and uploaded to the telemetry
 * endpoint, here a server on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class SensorDataUploadTest {
    /**
     * One received request, captured by the server thread so that the test thread can check it
     * afterwards.
     */
    private class Upload(val method: String, val path: String, val token: String?, val body: String)

    private val uploads = LinkedBlockingQueue<Upload>()
    /** The service's answers to the uploads, in turn; 200 once none is left. */
    private val answers = LinkedBlockingQueue<Int>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // The token is read from the "Map" request header, where the first test expects the
            // access token supplied in setUp.
            val upload = Upload(exchange.requestMethod, exchange.requestURI.path, exchange.requestHeaders.getFirst("Map"), body)
            // poll returns null on an empty queue instead of blocking, so the answer falls back to
            // 200. Each request takes one code, in the order they were added.
            exchange.sendResponseHeaders(answers.poll() ?: 200, -1)
            exchange.close()
            // Queued only after the reply is sent and the exchange closed.
            uploads.add(upload)
        }
        start()
    }

    /** The app's services setting points at this server for the test (README, "The app's services"). */
    private val origin = System.setProperty(SERVICES_ORIGIN_PROPERTY, "http://127.0.0.1:${server.address.port}")

    @After
    fun stopServer() {
        server.stop(0)
        // Restores the earlier origin, or clears the property if there was none.
        origin?.let { System.setProperty(SERVICES_ORIGIN_PROPERTY, it) } ?: System.clearProperty(SERVICES_ORIGIN_PROPERTY)
    }

    /**
     * Both fields are set in setUp before every test, and both tests use the same wiring.
     */
    private lateinit var downloader: SensorDataDownloader
    private lateinit var session: AccessorySession

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivityManager).setNetworkCapabilities(
            connectivityManager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        )
        AxleNetwork.init(app)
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
        val queue = DataCollectionQueue.create(app, metrics, logger)
        // This single orchestrator is given to both the uploader and the downloader, which are
        // built around the same queue.
        val orchestrator = SyncEventOrchestrator(ServiceMetrics(metrics, "SensorDataOrchestrator"), DataCollectionStage)
        // The uploader targets /dc/data on the local server, and the test reads the serial number
        // and the block id back from the end of the request path.
        val uploader = CollectedDataUploadHandler(
            queue,
            OkHttpTelemetryServiceClient(
                OkHttpClient(), authentication, "http://127.0.0.1:${server.address.port}/dc/data", logger,
                CollectedDataPutRequestSerializer
            ),
            orchestrator, BuildInfo.current(), authentication, DataPipelineDiagnostics(), "15", metrics, logger
        )
        // The diagnostics, device information and firmware information providers run on
        // Dispatchers.IO; the downloader also gets the queue, the orchestrator and the uploader.
        downloader = SensorDataDownloader(
            ConnectivityDiagnosticsProvider(coroutineContext = Dispatchers.IO), queue, orchestrator,
            ConnectivityDeviceInformationProvider(Dispatchers.IO), ConnectivityFirmwareInformationProvider(Dispatchers.IO),
            ConnectivityResetConnectionProvider(), uploader, DataPipelineDiagnostics(), metrics, logger
        )

        // A session for a simulated band over RFCOMM; the address and the name only identify it
        // within the test.
        session = Accessories.Builder(app).build()
            .createSession(Accessory("AA:BB:CC:00:11:22", AccessoryTransport.Type.RFCOMM, "Band"))
        // The serial number and device type supplied here are what the uploads' path and
        // dataSource are expected to carry.
        session.deviceRepositoryV2.provideDeviceInformationSet(
            setOf(Device.DeviceInformation.newBuilder().setSerialNumber("G0SERIAL7").setDeviceType("A1DEVTYPE").build())
        )
        // This firmware version is expected back as deviceMetadata.firmwareVersion.
        session.firmwareRepository.provideInformation(Firmware.FirmwareInformation.newBuilder().setVersionName("2.4.1").build())
        // The session is marked connected only after its device and firmware information is in
        // place.
        session.deviceConnected()
    }

    @Test
    fun sensorDataReadFromTheBandIsUploadedBlockByBlock() {
        // A 700-byte block holding 0, 1, 2 and so on, where toByte wraps 128 to -128, and a 3-byte
        // block; the two sizes show that each block is uploaded whole and on its own.
        val blocks = listOf(ByteArray(700) { it.toByte() }, byteArrayOf(9, 8, 7))
        // Both blocks are offered as SENSOR_DATA diagnostics before the download starts.
        blocks.forEach { session.diagnosticsRepository.provideDiagnostics(DiagnosticsType.SENSOR_DATA, it) }

        // initiate is called once, and the uploads are then awaited below with timeouts.
        runBlocking { downloader.initiate(session) }

        // Requests are expected in block order, and each one is checked against its own block.
        blocks.forEachIndexed { ordinal, block ->
            val upload = uploads.poll(20, TimeUnit.SECONDS)
            assertNotNull("block $ordinal was not uploaded", upload)
            assertEquals("PUT", upload!!.method)
            assertEquals("Atza|token", upload.token)
            // The path ends with the serial number and the block's id, which carries its ordinal.
            val segments = upload.path.split("/")
            // For a path ending in /G0SERIAL7/<id>-1, the next-to-last segment gives "G0SERIAL7"
            // and the text from the last '-' gives "-1", which matches ordinal 1.
            assertEquals("G0SERIAL7", segments[segments.size - 2])
            assertEquals("-$ordinal", segments.last().substring(segments.last().lastIndexOf('-')))
            val body = JSONObject(upload.body)
            val data = body.getJSONArray("data").getJSONObject(0)
            // The blob is the block in standard Base64, so the 3-byte block 9, 8, 7 becomes
            // "CQgH".
            assertEquals(Base64.getEncoder().encodeToString(block), data.getString("blob"))
            assertEquals("SensorData", data.getString("blobType"))
            val dataSource = body.getJSONObject("dataSource")
            assertEquals("G0SERIAL7", dataSource.getString("id"))
            assertEquals("2.4.1", dataSource.getJSONObject("deviceMetadata").getString("firmwareVersion"))
            // Only "1.2.3" of the build version "1.2.3-beta" is sent as the software version.
            assertEquals("1.2.3", dataSource.getJSONObject("softwareMetadata").getString("version"))
        }
        // The band's data was read out once: nothing more is uploaded.
        assertNull(uploads.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun aBlockTheServiceIsUnavailableForIsUploadedAgainAtTheNextSyncAndOneItRejectsIsNot() {
        val block = byteArrayOf(4, 5, 6)
        session.diagnosticsRepository.provideDiagnostics(DiagnosticsType.SENSOR_DATA, block)
        // The first request is answered 503 and the second 400; any later request gets 200.
        answers.addAll(listOf(503, 400))

        runBlocking { downloader.initiate(session) }
        // The first attempt gets the 503.
        assertNotNull(uploads.poll(20, TimeUnit.SECONDS))
        // The upload waits for the next sync.
        assertNull(uploads.poll(2, TimeUnit.SECONDS))

        // The band has nothing new; the kept block is uploaded again and rejected.
        runBlocking { downloader.initiate(session) }
        // The request at the second sync gets the 400.
        val rejected = uploads.poll(20, TimeUnit.SECONDS)
        assertNotNull(rejected)
        // It carries the same block as the first attempt.
        assertEquals(
            Base64.getEncoder().encodeToString(block),
            JSONObject(rejected!!.body).getJSONArray("data").getJSONObject(0).getString("blob")
        )

        // At a third sync, the block rejected with 400 is not sent again, so no request comes
        // within three seconds.
        runBlocking { downloader.initiate(session) }
        assertNull(uploads.poll(3, TimeUnit.SECONDS))
    }
}
