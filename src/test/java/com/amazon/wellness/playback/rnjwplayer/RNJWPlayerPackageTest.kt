package com.amazon.wellness.playback.rnjwplayer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.platformManifest
import com.amazon.wellness.playback.overlays.utilities.PlaybackShared
import com.amazon.wellness.slac.reactNative.SlacPackage
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import com.jwplayer.pub.api.license.LicenseUtil
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        platformManifest.initialize!!(InitializationParameters(app, { Intent(app, Activity::class.java) }), GlobalScope)
        PlaybackShared.initialize(app)
        LicenseUtil().setLicenseKey(app, "test-license-key")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = BridgeHost(app, listOf(RNJWPlayerPackage(), SlacPackage(app)))
        host.reactApplicationContext.onHostResume(activity)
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
}
