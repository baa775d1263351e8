/*
 * Calls the vision package's native modules through a bridge host and checks the values they
 * settle with. Each test gets a fresh host, built in setUp after the build info is set, and each
 * call goes through call, which returns the record that call produced.
 */
package com.amazon.wellness.vision

import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.vision.react.VisionPackage
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VisionPackageTest {
    private lateinit var host: BridgeHost

    @Before
    fun setUp() {
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        host = BridgeHost(RuntimeEnvironment.getApplication(), listOf(VisionPackage()))
    }

    private fun call(module: String, method: String, args: String): Record {
        // The record count taken before the call marks where its record lands: with 2 records
        // already, it waits for 3 and returns index 2; if none arrives within 10 s, getOrNull
        // gives null and the test fails.
        val before = host.getRecords().size
        host.call(module, method, args)
        return host.waitForRecords(before + 1, 10_000).getOrNull(before)
            ?: throw AssertionError("$module.$method did not settle")
    }

    @Test
    fun aSoundAtAUrlPlaysAndAnUnknownSoundNameResolvesFalse() {
        val url = "file:///data/sounds/countdown.mp3"
        // Without media info for this source the shadow player cannot prepare it; 1_000 is the
        // duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1_000, 0))

        assertEquals(true, call("JackSoundPlayer", "playSound", """["$url"]""").values[0])
        assertEquals(false, call("JackSoundPlayer", "playSound", """["no_such_sound"]""").values[0])
        assertEquals(true, call("JackSoundPlayer", "stopPlayingSound", "[]").values[0])
    }

    @Test
    fun staticTextsThatAreNotShippedResolveAnEmptyMap() {
        val texts = call("StaticDataManager", "getStaticTexts", "[]")

        assertEquals(Record.Kind.RESOLVE, texts.kind)
        assertFalse((texts.values[0] as ReadableMap).keySetIterator().hasNextKey())
    }
}
