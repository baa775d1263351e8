/*
 * Drives the modules that ConnectivityPackage registers through a BridgeHost. Each method is
 * called by module and name with a JSON array of arguments, and the test reads what the call
 * resolved, rejected or emitted from the host's records. setUp initializes BuildInfo and then
 * ConnectivityShared before it builds the host, so the package is created on top of that shared
 * state. ConnectivityShared lasts for the whole process, so sessions and stored state carry over
 * from one test to the next. Bands are connected either by creating a session directly or through
 * a devices file named by a system property, and every wait idles the Robolectric main looper in a
 * polling loop.
 */
package com.amazon.wellness.connectivity.reactNative

import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryServiceConfigurationSupplier
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessoryTransport
import com.amazon.alexa.accessory.DevicesInReach
import com.amazon.alexa.accessory.repositories.crypto.KeyAvailabilityState
import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.wellness.connectivity.BuildConfig
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.host.BridgeHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The modules that ConnectivityPackage registers, called through the bridge host. Devices are
 * connected through the accessory stand-in's sessions.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectivityPackageTest {
    private lateinit var app: Application
    private lateinit var host: BridgeHost

    /**
     * The identifier equals connectBand's default address, so a method given this JSON finds the
     * session that connectBand created.
     */
    private val band = """{"identifier":"AA:BB:CC:DD:EE:01","transport":"GATT","name":"Band"}"""

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Initialized first, ahead of the shared connectivity state and the package that use it.
        BuildInfo.initializeWith("debug", 1, "1.0")
        ConnectivityShared.initialize(
            application = app,
            packageName = app.packageName,
            analytics = AxleAnalytics(),
            accessoryServiceConfigurationSupplier = object : AccessoryServiceConfigurationSupplier {},
        )
        // The host holds only ConnectivityPackage, so every module name called below must be one
        // that this package registers.
        host = BridgeHost(app, listOf(ConnectivityPackage(app)))
    }

    /**
     * Creates a session in the shared accessory store and marks it connected. The session is
     * returned so a test can reach its repositories and providers.
     */
    private fun connectBand(address: String = "AA:BB:CC:DD:EE:01"): AccessorySession =
        ConnectivityShared.accessories
            .createSession(Accessory(address, AccessoryTransport.Type.GATT, "Band"))
            .also { it.deviceConnected() }

    /** Calls the method and waits, running the main looper, until its promise is settled. */
    private fun settle(module: String, method: String, args: String): BridgeHost.Record {
        // Only records added after this point are searched, so a record with the same name left by
        // an earlier call is never returned.
        val before = host.getRecords().size
        host.call(module, method, args)
        // Up to 400 rounds of idling plus a 25 ms sleep, so the wait lasts about ten seconds
        // before it gives up.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // The return leaves settle from inside the inline repeat lambda with the first record
            // named "$module.$method".
            host.getRecords().drop(before).firstOrNull { it.name == "$module.$method" }?.let { return it }
            Thread.sleep(25)
        }
        // fail always throws. The compiler cannot see that, so the throw below gives the function
        // an end that returns nothing.
        fail("$module.$method was not settled")
        throw AssertionError()
    }

    private fun rejectionCode(record: BridgeHost.Record): String? {
        // Checking the kind first makes a resolved call fail as a kind mismatch instead of a cast
        // error on its value.
        assertEquals(BridgeHost.Record.Kind.REJECT, record.kind)
        return (record.values[0] as ReadableMap).getString("code")
    }

    @Test
    fun anIntStateSetOnTheBandIsReadBack() {
        connectBand()
        // The arguments are the band, the state id "5" and the value "42", both passed as strings,
        // and an empty options map. The call resolves true, and the read returns the number 42.
        assertEquals(true, settle("BluetoothConnectivity", "setIntState", """[$band, "5", "42", {}]""").values[0])
        assertEquals(42, settle("BluetoothConnectivity", "getIntState", """[$band, "5"]""").values[0])
    }

    @Test
    fun aBandOfTheDevicesFileConnectsAndAnswersWithItsInformation() {
        // The temporary file is deleted when the JVM exits.
        val file = File.createTempFile("devices", ".json").apply { deleteOnExit() }
        file.writeText(
            """{"bands": [{"address": "AA:BB:CC:DD:EE:03", "name": "Band", "transport": "GATT",
                "deviceInformation": [{"serialNumber": "G0FILE1", "deviceType": "A2YE7SXTS3AREZ", "battery": {"level": 42}}]}]}"""
        )
        // Points DevicesInReach at the file. The property is cleared in finally so later tests
        // don't see this band list.
        System.setProperty(DevicesInReach.PROPERTY, file.path)
        try {
            val inReach = """{"identifier":"AA:BB:CC:DD:EE:03","transport":"GATT","name":"Band"}"""
            // The promise of this call isn't awaited. The test instead polls the session until it
            // reports connected.
            host.call("BluetoothConnectivity", "connectAccessory", "[$inReach]")
            val accessory = Accessory("AA:BB:CC:DD:EE:03", AccessoryTransport.Type.GATT, "Band")
            val deadline = System.currentTimeMillis() + 10_000
            // getSession is null until the connection creates a session, so the check compares
            // against true. The loop ends when the session is connected or after ten seconds.
            while (ConnectivityShared.accessories.getSession(accessory)?.isConnected != true && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(25)
            }
            // The values come from the file's deviceInformation entry: G0FILE1 is read as
            // serialNumber and battery level 42 as batteryLevel.
            val information = settle("BluetoothConnectivity", "getDeviceInformation", "[$inReach]").values[0] as ReadableMap
            assertEquals("G0FILE1", information.getString("serialNumber"))
            assertEquals(42, information.getInt("batteryLevel"))
        } finally {
            System.clearProperty(DevicesInReach.PROPERTY)
        }
    }

    @Test
    fun aScanReportsOnlyASupportedBandInSetupMode() {
        // Each band advertises the vendor id with a product id: a supported one out of setup mode, an unsupported
        // one in setup mode, and, reported last, a supported one in setup mode.
        val vendorId = BuildConfig.USB_VENDOR_ID
        val file = File.createTempFile("devices", ".json").apply { deleteOnExit() }
        file.writeText(
            """{"bands": [
                {"address": "AA:BB:CC:DD:EE:05", "name": "Band", "transport": "GATT",
                 "scanRecord": {"vendorId": $vendorId, "productId": 4100, "inOobeMode": false}},
                {"address": "AA:BB:CC:DD:EE:06", "name": "Band", "transport": "GATT",
                 "scanRecord": {"vendorId": $vendorId, "productId": 4200, "inOobeMode": true}},
                {"address": "AA:BB:CC:DD:EE:04", "name": "Band", "transport": "GATT",
                 "scanRecord": {"vendorId": $vendorId, "productId": 4103, "inOobeMode": true}}]}"""
        )
        System.setProperty(DevicesInReach.PROPERTY, file.path)
        try {
            // Scan results arrive as EVENT records, not as the call's resolution.
            host.call("BluetoothConnectivity", "startScan", "[]")
            // This lambda re-reads all records on each call and collects the identifiers of
            // AccessoryFound events.
            val found = {
                host.getRecords().filter { it.kind == BridgeHost.Record.Kind.EVENT }
                    .map { it.values[0] as ReadableMap }
                    .filter { it.getString("payloadValue") == "AccessoryFound" }
                    .map { it.getMap("accessory")?.getString("identifier") }
            }
            // The loop stops at the first event. The band that should be found is listed last, so
            // a result of exactly that one address shows that the two bands before it produced no
            // event.
            for (attempt in 0 until 400) {
                shadowOf(Looper.getMainLooper()).idle()
                if (found().isNotEmpty()) break
                Thread.sleep(25)
            }
            assertEquals(listOf("AA:BB:CC:DD:EE:04"), found())
        } finally {
            // The scan is cancelled in finally so it doesn't keep running after a failed
            // assertion.
            host.call("BluetoothConnectivity", "cancelScan", "[]")
            System.clearProperty(DevicesInReach.PROPERTY)
        }
    }

    @Test
    fun aStateRequestedWhileDisconnectedIsDeliveredOnReconnect() {
        // ConnectivityShared outlives a test, so this band has an address of its own.
        val otherBand = """{"identifier":"AA:BB:CC:DD:EE:02","transport":"GATT","name":"Band"}"""
        // No session exists for this address yet, so the call resolves false. The
        // deliverOnReconnect option keeps the value for state 7 until the band connects.
        val set = settle("BluetoothConnectivity", "setBooleanState", """[$otherBand, "7", true, {"deliverOnReconnect": true}]""")
        assertEquals(false, set.values[0])

        // Connecting this band is what starts the replay of the kept state.
        val session = connectBand("AA:BB:CC:DD:EE:02")
        // The replay runs on the main looper, so the test runs it while it waits.
        val delivered = session.stateRepository.query(StateFeature.from(7)).test()
        // Polls for up to about ten seconds while the test observer waits for a value.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (delivered.values().isNotEmpty()) return@repeat
            Thread.sleep(25)
        }
        // The replayed state carries the true value that was requested while the band was
        // disconnected.
        assertEquals(true, delivered.values().first().boolean)
    }

    @Test
    fun aFitnessSyncForAnUnknownReasonIsRejected() {
        // "BECAUSE" is not a sync reason the module accepts, so the call is rejected.
        val record = settle("BluetoothConnectivity", "initiateFitnessDataSync", """[$band, "BECAUSE"]""")
        assertEquals(BridgeHost.Record.Kind.REJECT, record.kind)
    }

    @Test
    fun anUploadsStartTimeInMillisecondsIsReadWhole() {
        // Builds the map the way JavaScript sends it, where numbers arrive as Double values.
        fun data(start: Any) = JavaOnlyMap.of(
            "fitnessData", "AAEC",
            "ingestionMetadata", JavaOnlyMap.of(
                "traceId", "trace-1", "accessoryName", "Band", "accessorySerialNumber", "G0B1",
                "accessoryFirmwareVersion", "2.3.1", "syncStartTimeMillis", start,
            ),
        )
        // A double holds integers up to 2^53 exactly, so 1700000000123.0 converts to
        // 1700000000123L without losing milliseconds.
        assertEquals(1700000000123L, data(1700000000123.0).toEncodedIngestionData().ingestionMetadata.syncStartTimeMillis)
        // A timestamp given as a string is rejected with IllegalArgumentException rather than
        // parsed.
        assertThrows(IllegalArgumentException::class.java) { data("1700000000123").toEncodedIngestionData() }
    }

    @Test
    fun onDemandConnectionForABandNotSetUpIsRejectedForItsMissingDeviceGroup() {
        // This address was never connected or set up, so no device group exists for it.
        val notSetUp = """{"identifier":"AA:BB:CC:DD:EE:0F","transport":"GATT","name":"Band"}"""
        assertEquals("NO_DEVICE_GROUP", rejectionCode(settle("BluetoothConnectivity", "isOdcEnabled", "[$notSetUp]")))
    }

    @Test
    fun deviceCapabilitiesAreStoredPerDevice() {
        val device = """{"deviceType":"A2YE7SXTS3AREZ","serialNumber":"SN1"}"""
        // Only capabilities marked true count as supported, so Fitness is listed and Ota is not.
        settle("DeviceCapabilities", "replaceCapabilities", """[$device, {"Fitness": true, "Ota": false}]""")
        val supported = settle("DeviceCapabilities", "getSupportedCapabilitiesForDevice", "[$device]").values[0] as ReadableArray
        assertEquals(listOf<Any>("Fitness"), supported.toArrayList())
    }

    @Test
    fun keyAvailabilityIsReadFromTheConnectedBand() {
        // The key state is set on the connected session's provider. The module reports it as the
        // string "HasKeys".
        connectBand().keyExchangeProvider.provideKeyAvailabilityState(KeyAvailabilityState.HAS_KEYS)
        assertEquals("HasKeys", settle("KeyExchange", "queryKeyAvailabilityState", "[$band]").values[0])
    }

    @Test
    fun wifiDeviceInformationNeedsASignedInUser() {
        // Signed out, whatever earlier tests in this process signed in.
        MAPAccountManager.supplyAccount(null)
        // With no account, the call is rejected with the code AuthenticationTokenException.
        val record = settle("DeviceAccess", "getWifiDeviceInformation", """[{"deviceType":"A2YE7SXTS3AREZ","serialNumber":"SN1"}]""")
        assertEquals("AuthenticationTokenException", rejectionCode(record))
    }

    @Test
    fun onlyOneDeviceSettingsListenerMayRegister() {
        // The first registration resolves. A second one made while the first is still registered
        // is rejected.
        assertEquals(BridgeHost.Record.Kind.RESOLVE, settle("AxleDeviceSettings", "registerListener", "[]").kind)
        assertEquals(BridgeHost.Record.Kind.REJECT, settle("AxleDeviceSettings", "registerListener", "[]").kind)
    }

    @Test
    fun aSyncIsInitiated() {
        // "AppForeground" is passed as the sync reason.
        assertEquals(BridgeHost.Record.Kind.RESOLVE, settle("SyncOrchestrator", "initiateSync", """["AppForeground"]""").kind)
    }

    @Test
    fun theLastInteractionIsStoredAndReadBack() {
        // timestampMillis is passed as a string and read back as the same string, unchanged.
        settle("NativeLastInteraction", "putLastInteraction", """[{"type":"Tap","timestampMillis":"1700000000000"}]""")
        val interaction = settle("NativeLastInteraction", "getLastInteraction", "[]").values[0] as ReadableMap
        assertEquals("Tap", interaction.getString("type"))
        assertEquals("1700000000000", interaction.getString("timestampMillis"))
    }

    @Test
    fun concordanceEventsAreTakenByName() {
        // Event states are matched by name: "Active" is accepted, and "Sleeping" is rejected with
        // ILLEGAL_ARGUMENT.
        assertEquals(BridgeHost.Record.Kind.RESOLVE, settle("ConcordanceMonitor", "postConcordanceEvent", """["DeviceSetup", "Active"]""").kind)
        assertEquals("ILLEGAL_ARGUMENT", rejectionCode(settle("ConcordanceMonitor", "postConcordanceEvent", """["DeviceSetup", "Sleeping"]""")))
    }

    @Test
    fun notificationListenerPermissionFollowsTheSystemSetting() {
        // NotificationManagerCompat keeps the last list it parsed for the process; an empty setting refreshes it.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
        assertEquals(false, settle("NotificationListenerPermissions", "hasPermissions", "[]").values[0])
        // The value lists this app's component as package/class, which marks its listener as
        // enabled.
        Settings.Secure.putString(
            app.contentResolver,
            "enabled_notification_listeners",
            "${app.packageName}/${app.packageName}.NotificationListener"
        )
        assertEquals(true, settle("NotificationListenerPermissions", "hasPermissions", "[]").values[0])
    }
}
