/*
 * Drives the sleep device setup of SleepXFFSNativeModule through a BridgeHost in three steps:
 * discover, choose, provision. Each call is answered by an event whose JSON body the test reads.
 * Before each test two nearby devices are supplied, one of the VIENNA product and one of another,
 * and both are cleared afterwards. One test provisions a WPA_PSK network and checks the
 * setup-complete event. The other passes a six-character WEP key and expects a Wi-Fi connection
 * error.
 */
package com.amazon.wellness.sleepx

import android.app.Application
import com.amazon.wellness.ffs.HealthtechDevices
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.whisperjoin.deviceprovisioningservice.device.DiscoveredDevice
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.ControlledSetupPresenter
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SleepXTest {
    private lateinit var host: BridgeHost
    private val vienna = HealthtechDevices.VIENNA.productId

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        ControlledSetupPresenter.supplyNearbyDevice(DiscoveredDevice(vienna, "G0SLEEP1"))
        // A device of another product is in range too, and the sleep device's setup leaves it out.
        ControlledSetupPresenter.supplyNearbyDevice(DiscoveredDevice("A2OTHERPRODUCT", "G0OTHER"))
        host = BridgeHost(app, listOf(SleepXPackage()))
    }

    @After
    fun tearDown() {
        // Clears the supplied devices so that each test starts with only the two that setUp
        // supplies.
        ControlledSetupPresenter.clearNearbyDevices()
    }

    /** Calls the method and returns the body of the event of that name that follows. */
    private fun callForEvent(method: String, args: String, event: String): JSONObject {
        // Counts the records first, so an event left by an earlier call is not taken as this
        // call's answer.
        val before = host.getRecords().size
        host.call("SleepXFFSNativeModule", method, args)
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // The event body arrives as a JSON string; this polls every 20 ms for up to 10
            // seconds.
            host.getRecords().drop(before).firstOrNull { it.kind == Record.Kind.EVENT && it.name == event }
                ?.let { return JSONObject(it.values[0] as String) }
            Thread.sleep(20)
        }
        throw AssertionError("no $event after $method: ${host.getRecords().drop(before)}")
    }

    @Test
    fun aDiscoveredSleepDeviceIsProvisionedWithTheGivenNetwork() {
        val discovered = callForEvent("discoverDevices", "[]", "ffs::DiscoveredDevices")
        val devices = discovered.getJSONArray("devices")
        // Only the device of the VIENNA product is listed, and the other product's device is left
        // out.
        assertEquals(1, devices.length())
        assertEquals("G0SLEEP1", devices.getJSONObject(0).getString("deviceId"))

        val details = callForEvent("chooseDevice", """["$vienna", "G0SLEEP1"]""", "ffs::ProvisioningDetails")
        assertEquals("G0SLEEP1", details.getJSONObject("device").getString("deviceId"))

        val complete = callForEvent("provisionDevice", """["Home", "correct horse", "WPA_PSK", false]""", "ffs::SetupComplete")
        assertEquals("G0SLEEP1", complete.getJSONObject("device").getString("deviceId"))
        // The network name goes to the device in quotes.
        assertEquals("\"Home\"", complete.getString("ssid"))
    }

    @Test
    fun aWepKeyOfNoValidLengthGivesAWifiConnectionError() {
        callForEvent("discoverDevices", "[]", "ffs::DiscoveredDevices")
        callForEvent("chooseDevice", """["$vienna", "G0SLEEP1"]""", "ffs::ProvisioningDetails")

        // The WEP key "123456" ends in a Wi-Fi connection error naming the chosen device, not in
        // setup complete.
        val error = callForEvent("provisionDevice", """["Home", "123456", "WEP", false]""", "ffs::WifiConnectionError")
        assertEquals("G0SLEEP1", error.getJSONObject("device").getString("deviceId"))
    }
}
