/*
 * Tests the device integration part through its shared state and its React modules. setUp
 * initializes DeviceIntegrationShared before it builds the bridge host, and the tests fill
 * DeviceIntegrationShared.deviceInformationStore directly and then read it back through the
 * DeviceInformationStore module. Other tests report discoveries through the DeviceDiscovery module
 * and through AxleDeviceDiscovery with a fake client, and one checks that initializing the
 * manifest leaves the sync job pending in the JobScheduler.
 */
package com.amazon.wellness.deviceintegration

import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.amazon.wellness.deviceintegration.deviceinfo.AxleDeviceDiscovery
import com.amazon.wellness.deviceintegration.deviceinfo.Capability
import com.amazon.wellness.deviceintegration.deviceinfo.DMSIdentifier
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceAccount
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDetails
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceInformationClient
import com.amazon.wellness.deviceintegration.deviceinfo.Endpoint
import com.amazon.wellness.deviceintegration.deviceinfo.ListDevicesResponse
import com.amazon.wellness.deviceintegration.deviceinfo.ListEndpointsAndCapabilitiesResponse
import com.amazon.wellness.deviceintegration.deviceinfo.PersonDeviceAccount
import com.amazon.wellness.deviceintegration.deviceinfo.PersonEndpoint
import com.amazon.wellness.deviceintegration.deviceinfo.ReportDiscoveryInput
import com.amazon.wellness.deviceintegration.deviceinfo.ReportDiscoveryResponse
import com.amazon.wellness.deviceintegration.deviceinfo.sync.DeviceInformationSyncService
import com.amazon.wellness.deviceintegration.react.DeviceIntegrationPackage
import com.amazon.wellness.deviceintegration.store.DeviceInfoServiceContext
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceIntegrationTest {
    private lateinit var app: Application
    private lateinit var host: BridgeHost

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        // As MainApplication does before it builds the React packages.
        DeviceIntegrationShared.initialize(app)
        host = BridgeHost(app, listOf(DeviceIntegrationPackage(app)))
    }

    /**
     * The record count taken before the call is the index of its result, and the call must settle
     * within 10 s.
     */
    private fun call(module: String, method: String, args: String): Record {
        val before = host.getRecords().size
        host.call(module, method, args)
        return host.waitForRecords(before + 1, 10_000).getOrNull(before)
            ?: throw AssertionError("$module.$method did not settle")
    }

    /**
     * Builds the JSON device identifier that the modules take: a namespace and the given serial
     * number.
     */
    private fun device(serial: String) = """{"namespace": "A23GSG4SHR37B6", "identifier": "$serial"}"""

    @Test
    fun deviceInformationStoreServesTheRefreshedAndReportedDevices() {
        val store = DeviceIntegrationShared.deviceInformationStore
        runBlocking {
            // The context lists one device for person p1 and two endpoints. Only the endpoint
            // whose identifier matches that device's namespace and serial adds its capability to
            // the device.
            store.refreshDeviceInfoStoreContext(
                DeviceInfoServiceContext(
                    devices = listOf(
                        PersonDeviceAccount("p1", DeviceAccount("acct-1", "A23GSG4SHR37B6", "G0001", null, Date(1_700_000_000_000)))
                    ),
                    personEndpoints = listOf(
                        PersonEndpoint(
                            "p1",
                            Endpoint(
                                "e1",
                                listOf(Capability("AlexaInterface", "Alexa.Health.Fitness", "1.0")),
                                DMSIdentifier("A23GSG4SHR37B6", "G0001")
                            )
                        ),
                        // An endpoint that no device of the person owns brings no capability.
                        PersonEndpoint("p1", Endpoint("e2", listOf(Capability("AlexaInterface", "Alexa.Other", "1.0")), null)),
                    )
                )
            )
            // A device known only from a report, with no registration date.
            store.saveReportedDeviceInformation(
                DeviceIdentifier("A23GSG4SHR37B6", "G0002"), DeviceDetails("acct-2", "2.0.1", null)
            )
        }

        val devices = call("DeviceInformationStore", "getDevices", "[]").values[0] as ReadableArray
        // Indexed by serial number; devices from both sources appear, once each.
        val bySerial = (0 until devices.size()).map { devices.getMap(it)!! }.associateBy { it.getString("identifier") }
        assertEquals(setOf("G0001", "G0002"), bySerial.keys)
        assertEquals(listOf<Any>("Alexa.Health.Fitness"), bySerial["G0001"]!!.getArray("capabilities")!!.toArrayList())
        // The reported device has no endpoint, so its capability list is empty rather than
        // missing.
        assertEquals(emptyList<Any>(), bySerial["G0002"]!!.getArray("capabilities")!!.toArrayList())

        val refreshed = call("DeviceInformationStore", "getDeviceDetails", "[${device("G0001")}]").values[0] as ReadableMap
        assertEquals("acct-1", refreshed.getString("deviceAccountId"))
        // A device account without a software version is stored with the fallback version.
        assertEquals("0", refreshed.getString("deviceSoftwareVersion"))
        // The registration Date comes back as epoch milliseconds in a double.
        assertEquals(1_700_000_000_000.0, refreshed.getDouble("lastRegistrationMillis"), 0.0)
        val reported = call("DeviceInformationStore", "getDeviceDetails", "[${device("G0002")}]").values[0] as ReadableMap
        assertEquals("2.0.1", reported.getString("deviceSoftwareVersion"))
    }

    @Test
    fun deviceDiscoveryRejectsWithoutASignedInAccountOrAnIdentifier() {
        // No account was supplied in this test, so the report is rejected with
        // ReportDiscoveryException.
        val unsigned = call("DeviceDiscovery", "reportDiscovery", "[${device("G0003")}]")
        assertEquals(Record.Kind.REJECT, unsigned.kind)
        assertEquals("ReportDiscoveryException", (unsigned.values[0] as ReadableMap).getString("code"))

        // A null identifier is rejected with InvalidReactInputException instead.
        val incomplete = call("DeviceDiscovery", "reportDiscovery", """[{"namespace": "A23GSG4SHR37B6", "identifier": null}]""")
        assertEquals("InvalidReactInputException", (incomplete.values[0] as ReadableMap).getString("code"))
        // Neither rejected report left a device in the store.
        assertTrue(runBlocking { DeviceIntegrationShared.deviceInformationStore.getDevices() }.isEmpty())
    }

    /** The device information service, answering a discovery report with the account it knows. */
    private class ReportingClient(private val account: DeviceAccount) : DeviceInformationClient {
        /**
         * The device type and serial of each reportDiscovery call, in call order.
         */
        val reported = mutableListOf<Pair<String, String>>()

        override suspend fun listDevices() = ListDevicesResponse(emptyList())

        override suspend fun listEndpointsAndCapabilities() = ListEndpointsAndCapabilitiesResponse(emptyList())

        /**
         * Every report gets the same person and account, whatever serial was sent, and the debug
         * flag is not used.
         */
        override suspend fun reportDiscovery(deviceType: String, deviceSerialNumber: String, debug: Boolean): ReportDiscoveryResponse {
            reported += deviceType to deviceSerialNumber
            return ReportDiscoveryResponse(PersonDeviceAccount("p1", account))
        }
    }

    @Test
    fun aReportedDiscoveryIsStoredWithTheDetailsTheServiceKnows() {
        val client = ReportingClient(DeviceAccount("acct-4", "A23GSG4SHR37B6", "G0004", "3.1.0", Date(1_600_000_000_000)))
        val store = DeviceIntegrationShared.deviceInformationStore
        val output = runBlocking {
            // The output's details are checked against the account that the client returned, and
            // the store against the output.
            AxleDeviceDiscovery(client, store).reportDiscovery(ReportDiscoveryInput("A23GSG4SHR37B6", "G0004"))
        }

        assertEquals(listOf("A23GSG4SHR37B6" to "G0004"), client.reported)
        // The details keep the account id, the software version and the registration date.
        assertEquals(DeviceDetails("acct-4", "3.1.0", Date(1_600_000_000_000)), output.deviceDetails)
        val id = DeviceIdentifier("A23GSG4SHR37B6", "G0004")
        runBlocking {
            // The reported device is stored under its namespace and serial, along with the details
            // it was reported with.
            assertEquals(setOf(id), store.getDevices())
            assertEquals(output.deviceDetails, store.getDeviceDetails(id))
        }
    }

    @Test
    fun deviceIntegrationManifestSchedulesTheDeviceInformationSync() {
        // The test only initializes the manifest and never calls the scheduler itself.
        deviceIntegrationManifest.initialize!!(InitializationParameters(app, { Intent() }), GlobalScope)

        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // single fails the test if there is no pending job for the sync service, or if there is
        // more than one.
        val job = scheduler.allPendingJobs.single { it.service.className == DeviceInformationSyncService::class.java.name }
        assertEquals(10101, job.id)
    }
}
