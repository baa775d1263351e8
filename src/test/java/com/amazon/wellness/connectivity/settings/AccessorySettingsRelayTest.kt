/*
 * Checks that settings changed on the phone reach a ConnectedAccessory over its bulk data
 * capability, which records every send in sentData. An update first makes the app send a data
 * identifier that announces the setting. The test then acts as the device: it sends a manifest
 * request naming the setting's feature through the orchestrator. The app answers with one manifest
 * entry whose bytes are a length-delimited AccessorySettingHeaderV1 followed by the
 * length-delimited setting message. Each expected send is polled for with awaitUntil rather than
 * checked at once, and the last two tests cover a device that is disconnected while a setting
 * changes.
 */
package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeature
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeatureGatingService
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.metrics.ConnectivityMetricsRecorder
import com.amazon.wellness.connectivity.settings.clock.DefaultAccessorySettingsClockDisplayManager
import com.amazon.wellness.connectivity.settings.timezone.DefaultAccessorySettingsTimeZoneManager
import com.amazon.wellness.connectivity.telemetry.MetricType
import com.amazon.wellness.connectivity.telemetry.operational.AccessoryTelemetryRecorder
import com.amazon.wellness.io.format.settings.AccessorySettingHeaderV1
import com.amazon.wellness.io.format.settings.ClockDisplayV1
import com.amazon.wellness.io.format.settings.HourClockSetting
import com.amazon.wellness.io.format.settings.OptionalBoolean
import com.amazon.wellness.io.format.settings.PhoneCallsV1
import com.amazon.wellness.io.format.settings.SettingDataIdentifierV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingManifestOptionsV1
import com.amazon.wellness.io.format.settings.TimeZoneV1
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A device setting that the app changes reaches the connected device: the device is told that the
 * setting changed, asks for it, and gets the setting's header and data in the manifest.
 */
@RunWith(RobolectricTestRunner::class)
class AccessorySettingsRelayTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh device and an
     * empty sentData.
     */
    private val device = ConnectedAccessory()
    private val capability = device.session.bulkDataCapability

    /**
     * Writes the options with writeDelimitedTo, so the manifest options bytes are one
     * length-prefixed SettingManifestOptionsV1 that names the feature. The callback's answer is
     * ignored.
     */
    private fun deviceAsksFor(settingFeature: SettingFeatureV1) {
        val options = ByteArrayOutputStream().use {
            SettingManifestOptionsV1.newBuilder().setFeatureV1(settingFeature).build().writeDelimitedTo(it)
            it.toByteArray()
        }
        device.orchestrator.onReceiveOutgoingManifestRequest(
            DEVICE_SETTINGS_BULK_DATA_CATEGORY, ManifestOptions(options), capability,
            object : BulkDataOrchestrator.OnRequestManifestCallback {
                override fun sendSuccessResponse() = Unit
                override fun sendErrorResponse(errorCode: Common.ErrorCode) = Unit
            }
        )
    }

    /** The setting the device gets once it asks for [settingFeature]: its header and the data stream after it. */
    private fun deliveredSetting(settingFeature: SettingFeatureV1): Pair<AccessorySettingHeaderV1, ByteArrayInputStream> {
        // Waits for the announcement first, so the request always follows the app's offer of the
        // setting.
        device.awaitUntil { capability.sentData.any { it.dataIdentifier != null } }
        deviceAsksFor(settingFeature)
        device.awaitUntil { capability.sentData.any { it.manifestEntries != null } }
        // single fails unless there is exactly one manifest send carrying exactly one entry.
        val entry = capability.sentData.single { it.manifestEntries != null }.manifestEntries.values.single()
        val stream = ByteArrayInputStream(entry.bytes)
        // parseDelimitedFrom consumes only the header's length prefix and body, so the returned
        // stream is positioned at the setting data for the caller to parse.
        return AccessorySettingHeaderV1.parseDelimitedFrom(stream) to stream
    }

    @Test
    fun theTimeZoneOfThePhoneReachesTheDevice() = runBlocking {
        // The telemetry recorder discards every metric, so only the settings path is exercised.
        val metricsRecorder = ConnectivityMetricsRecorder(
            device.metrics, "AccessorySettingsRelayTest",
            firmwareTelemetryRecorder = object : AccessoryTelemetryRecorder {
                override suspend fun recordMetric(
                    metricName: String, metricValue: String, metricType: MetricType, attributes: AccessoryAnalyticsAttributes
                ) = Unit
            }
        )
        // The time zone is fixed to Asia/Tokyo whatever the test machine's zone is.
        DefaultAccessorySettingsTimeZoneManager(
            accessorySettingsHandler = device.settingsManager.accessorySettingsHandler,
            timeZoneProvider = { TimeZone.getTimeZone("Asia/Tokyo") },
            metricsRecorder = metricsRecorder,
            logger = device.logger
        ).updateTimeZoneSetting(device.accessory)

        val (header, stream) = deliveredSetting(SettingFeatureV1.TIME_ZONE_V1)
        assertEquals(SettingFeatureV1.TIME_ZONE_V1, header.feature)
        // The header carries data version 1 for this setting.
        assertEquals(1, header.metadata.dataVersion)
        // Tokyo is UTC+9 with no daylight saving time. In the POSIX TZ form, zones east of UTC
        // take a negative offset, hence "JST-09:00".
        assertEquals("JST-09:00", TimeZoneV1.parseDelimitedFrom(stream).timeZoneRuleV1.specifierString)
    }

    @Test
    fun withoutTwentyFourHourSupportTheDeviceGetsTheTwelveHourClock() = runBlocking {
        // Every feature is reported as disabled, including 24-hour clock support, and registering
        // for treatment updates does nothing.
        val gating = object : ConnectivityFeatureGatingService {
            override suspend fun isFeatureEnabled(feature: ConnectivityFeature) = false
            override suspend fun addFeatureTreatmentUpdateHandler(
                listener: (Map<ConnectivityFeature, Boolean>) -> Unit,
                features: Set<ConnectivityFeature>
            ): suspend () -> Unit = {}
        }
        // A 24-hour clock is requested, but with the gate off the device gets the twelve-hour
        // setting.
        DefaultAccessorySettingsClockDisplayManager(device.settingsManager.accessorySettingsHandler, gating, device.logger)
            .updateHourClockSetting(device.accessory, is24HourClock = true)

        val (header, stream) = deliveredSetting(SettingFeatureV1.CLOCK_DISPLAY_V1)
        assertEquals(SettingFeatureV1.CLOCK_DISPLAY_V1, header.feature)
        assertEquals(HourClockSetting.TWELVE_HOUR_CLOCK, ClockDisplayV1.parseDelimitedFrom(stream).gatewayHourClock)
    }

    @Test
    fun aManifestRequestNamingNoSettingIsAnsweredNotFound() {
        // Holds the answer from the callback for the wait below.
        val answer = AtomicReference<Common.ErrorCode>()
        // Empty options name no setting feature, so the orchestrator answers NOT_FOUND through
        // sendErrorResponse.
        device.orchestrator.onReceiveOutgoingManifestRequest(
            DEVICE_SETTINGS_BULK_DATA_CATEGORY, ManifestOptions(ByteArray(0)), capability,
            object : BulkDataOrchestrator.OnRequestManifestCallback {
                override fun sendSuccessResponse() = answer.set(Common.ErrorCode.SUCCESS)
                override fun sendErrorResponse(errorCode: Common.ErrorCode) = answer.set(errorCode)
            }
        )
        device.awaitUntil { answer.get() != null }
        assertEquals(Common.ErrorCode.NOT_FOUND, answer.get())
    }

    /**
     * A PhoneCallsV1 message with calls enabled, used by both tests about a disconnected device.
     */
    private val phoneCallsOn = PhoneCallsV1.newBuilder().setPhoneCallsEnabled(OptionalBoolean.BOOLEAN_TRUE).build()

    @Test
    fun aSettingChangedWhileTheDeviceIsAwayIsOfferedWhenItAsksToSync() = runBlocking {
        val handler = device.settingsManager.accessorySettingsHandler
        // With the device disconnected and default options, the update raises no error and nothing
        // is sent.
        device.session.deviceDisconnected()
        handler.updateAccessorySetting(device.accessory, SettingMetadataV1.getDefaultInstance(), phoneCallsOn)
        assertTrue(capability.sentData.isEmpty())

        device.session.deviceConnected()
        // An empty data identifier in an incoming data notice acts as the device's request to
        // sync. The app answers by offering the setting it kept.
        device.orchestrator.onNotifyIncomingDataAvailable(
            capability, DEVICE_SETTINGS_BULK_DATA_CATEGORY, DataIdentifier(ByteArray(0)),
            object : BulkDataOrchestrator.OnNotifyIncomingDataAvailableCallback {
                override fun sendSuccessResponse() = Unit
                override fun sendErrorResponse(errorCode: Common.ErrorCode) = Unit
            }
        )
        device.awaitUntil { capability.sentData.any { it.dataIdentifier != null } }
        // The offered identifier's bytes are a delimited SettingDataIdentifierV1 that names
        // PHONE_CALLS_V1.
        val offered = capability.sentData.single { it.dataIdentifier != null }.dataIdentifier
        assertEquals(
            SettingFeatureV1.PHONE_CALLS_V1,
            SettingDataIdentifierV1.parseDelimitedFrom(ByteArrayInputStream(offered.bytes)).featureV1
        )
    }

    @Test
    fun aSettingNotToBeDeliveredOnReconnectFailsAndIsNotKeptWhileTheDeviceIsAway() = runBlocking {
        val handler = device.settingsManager.accessorySettingsHandler
        device.session.deviceDisconnected()
        // With deliverOnReconnect set to false and the device away, the update throws, and
        // runCatching captures the exception.
        val error = runCatching {
            handler.updateAccessorySetting(
                device.accessory, SettingMetadataV1.getDefaultInstance(), phoneCallsOn, UpdateOptions(deliverOnReconnect = false)
            )
        }.exceptionOrNull()

        assertTrue(error is AccessorySettingsException.AccessoryNotConnectedException)
        // Reading the setting back gives BOOLEAN_UNSET, which shows the rejected value was not
        // stored.
        val kept = handler.retrieveAccessorySetting<PhoneCallsV1>(device.accessory, SettingFeatureV1.PHONE_CALLS_V1)
        assertEquals(OptionalBoolean.BOOLEAN_UNSET, kept.settingData.phoneCallsEnabled)
    }
}
