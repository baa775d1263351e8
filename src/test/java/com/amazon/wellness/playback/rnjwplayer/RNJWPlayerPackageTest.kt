package com.amazon.wellness.playback.rnjwplayer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.amazon.wellness.featuregate.featureGateManifest
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.platformManifest
import com.amazon.wellness.playback.overlays.utilities.PlaybackShared
import com.amazon.wellness.slac.reactNative.SlacPackage
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import com.jwplayer.pub.api.license.LicenseUtil
import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.wellness.playback.overlays.dataModel.BatteryStatus
import com.amazon.wellness.playback.overlays.dataModel.HeartRateZone
import com.amazon.wellness.playback.overlays.dataModel.WorkoutSessionStatus
import com.facebook.react.uimanager.UIManagerModule
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNJWPlayerPackageTest {
    private lateinit var app: Application
    private lateinit var host: BridgeHost

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3")
        val parameters = InitializationParameters(app, { Intent(app, Activity::class.java) })
        platformManifest.initialize!!(parameters, GlobalScope)
        featureGateManifest.initialize!!(parameters, GlobalScope)
        PlaybackShared.initialize(app)
        LicenseUtil().setLicenseKey(app, "test-license-key")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = BridgeHost(app, listOf(RNJWPlayerPackage(), SlacPackage(app)))
        host.reactApplicationContext.onHostResume(activity)
    }

    /** React drops the player view when its screen goes, which ends the view's player and workout. */
    @After
    fun dropPlayerView() {
        val view = RNJWPlayerView.activeView ?: return
        host.viewManagers.filterIsInstance<RNJWPlayerViewManager>().single().onDropViewInstance(view)
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun awaitRecord(predicate: (Record) -> Boolean): Record {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            host.getRecords().lastOrNull(predicate)?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no such record in ${host.getRecords()}")
    }

    private fun viewEvent(name: String) = awaitRecord { it.kind == Record.Kind.VIEW_EVENT && it.name == name }

    private fun settled(method: String): Any? {
        val record = awaitRecord { it.name == "RNJWPlayerModule.$method" }
        assertEquals(Record.Kind.RESOLVE, record.kind)
        return record.values[0]
    }

    private fun createPlayerView(props: String) {
        host.call("UIManager", "createView", """[7, "RNJWPlayer", 1, $props]""")
    }

    @Test
    fun playlistPropSetsUpThePlayerAndTheModuleCommandsDriveIt() {
        createPlayerView("""{"contentId": "content-1", "playlist": [{"file": "https://media.example/1.m3u8", "title": "Warm up", "mediaId": "media-1"}]}""")

        assertEquals(7, viewEvent("topOnPlayerReady").values[0])
        val item = viewEvent("topPlaylistItem").values[1] as ReadableMap
        assertEquals(0, item.getInt("index"))
        assertTrue(item.getString("playlistItem")!!.contains("\"mediaId\":\"media-1\""))
        viewEvent("topPlay")

        host.call("RNJWPlayerModule", "pause", "[7]")
        viewEvent("topPause")
        host.call("RNJWPlayerModule", "state", "[7]")
        assertEquals(3, settled("state"))

        host.call("RNJWPlayerModule", "seekTo", "[7, 42]")
        assertEquals(42.0, (viewEvent("topSeeked").values[1] as ReadableMap).getDouble("position"), 0.0)
        host.call("RNJWPlayerModule", "position", "[7]")
        assertEquals(42, settled("position"))
    }

    private fun liveWorkout(state: String) =
        """{"sessionID": "session-1", "activityType": "Yoga", "activitySessionOrigin": "Playback", "contentID": "content-1", "sessionState": "$state", "versionSequenceNumber": "1"}"""

    private fun liveWorkoutRequest(eventType: String) = awaitRecord {
        it.kind == Record.Kind.EVENT && it.name == "SlacLiveWorkoutEvent" &&
            (it.values[0] as ReadableMap).getString("eventType") == eventType
    }.values[0] as ReadableMap

    /** Plays a workout video with overlays on a connected band, the JavaScript side starting the live workout. */
    private fun startLiveWorkout(): RNJWPlayerView {
        runBlocking {
            PlaybackShared.deviceStatusDataHandler.onAccessorySessionStatus(
                AccessorySessionStatus(true, false, false, SessionStatus.CONNECTED_AND_HEALTHY)
            )
        }
        createPlayerView("""{"enableBiometricOverlays": true, "contentId": "content-1", "activitySessionSubtype": "Yoga", "playlist": [{"file": "https://media.example/1.m3u8", "mediaId": "media-1"}]}""")
        val start = liveWorkoutRequest("START")
        assertEquals("content-1", start.getString("contentID"))
        assertEquals("Playback", start.getString("activitySessionOrigin"))
        host.call("Slac", "onStartLiveWorkout", """["${start.getString("bridgeRequestID")}", ${liveWorkout("active")}, null]""")
        return (host.getModule("UIManager") as UIManagerModule).resolveView(7) as RNJWPlayerView
    }

    @Test
    fun liveWorkoutStartsOnTheFirstFrameAndStopsWithThePlayer() {
        val view = startLiveWorkout()
        val result = viewEvent("topLiveWorkoutStartResult").values[1] as ReadableMap
        assertTrue(result.getBoolean("success"))
        assertEquals("session-1", result.getString("sessionId"))

        host.call("RNJWPlayerModule", "stop", "[7]")
        val stop = liveWorkoutRequest("STOP")
        assertEquals("session-1", stop.getString("sessionID"))
        host.call("Slac", "onStopLiveWorkout", """["${stop.getString("bridgeRequestID")}", ${liveWorkout("inactive")}, null, true, null]""")
        awaitRecord { view.workoutOverlayViewModel.dataRepository.workoutSessionData.workoutStatus == WorkoutSessionStatus.COMPLETED }
    }

    @Test
    fun biometricOverlayShowsTheBandsBatteryAndHeartRate() {
        val view = startLiveWorkout()
        viewEvent("topLiveWorkoutStartResult")
        val overlay = view.workoutOverlayViewModel

        PlaybackShared.deviceDataHandler.onNext(
            setOf(
                Device.DeviceInformation.newBuilder()
                    .setBattery(Device.DeviceBattery.newBuilder().setLevel(4).setScale(100).setStatus(Device.DeviceBattery.Status.DISCHARGING))
                    .setStatus(Device.DeviceStatus.newBuilder().setPresence(Device.DevicePresence.DEVICE_PRESENCE_ACTIVE))
                    .build()
            )
        )
        host.call("Slac", "onBiometricDataUpdate", """[{"type": "heartRate", "heartRate": 132, "heartRateIntensity": "high"}]""")

        awaitRecord { overlay.heartRate.value == 132 && overlay.batteryStatus.value != null && overlay.shouldShowBatteryOverlay.value == true }
        assertEquals(BatteryStatus.VERY_LOW, overlay.batteryStatus.value)
        assertEquals(HeartRateZone.INTENSE, overlay.heartRateZone.value)
        assertEquals(true, overlay.shouldShowBatteryOverlay.value)
        assertEquals(true, overlay.shouldShowHeartRateOverlay.value)
        assertEquals(true, overlay.shouldShowHeartRateZoneOverlay.value)
    }
}
