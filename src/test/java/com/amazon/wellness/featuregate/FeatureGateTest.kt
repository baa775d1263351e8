/*
 * Brings up the feature gate manifest the way the app does and calls its FeatureGating module
 * through a BridgeHost. start must run first in each test: it initializes BuildInfo, then the
 * manifest, then a host that holds only the manifest's React Native package. cache writes a
 * treatment with a chosen save time directly into AxleFeatureGateShared's store. That lets each
 * test choose whether a feature is fresh, stale or absent, and then check the source the module
 * reports: "cache", "lastknown" or "default".
 */
package com.amazon.wellness.featuregate

import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.amazon.sentiment.accessory.FGSFeatureName
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeature
import com.amazon.wellness.featuregate.sync.FeatureGatingSyncService
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.ReactNativePackageParameters
import com.amazon.wellness.playback.overlays.featureGating.FGSFeatureNames
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.host.BridgeHost
import com.facebook.react.host.BridgeHost.Record
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureGateTest {
    private lateinit var app: Application
    private lateinit var host: BridgeHost

    private fun start() {
        app = RuntimeEnvironment.getApplication()
        BuildInfo.initializeWith("debug", 7, "1.2.3-beta")
        // initialize is nullable and is asserted present. Its intent factory returns a blank
        // Intent.
        featureGateManifest.initialize!!(InitializationParameters(app, { Intent() }), GlobalScope)
        host = BridgeHost(app, listOf(featureGateManifest.createReactNativePackage!!(ReactNativePackageParameters(app))))
    }

    private fun call(module: String, method: String, args: String): Record {
        val before = host.getRecords().size
        host.call(module, method, args)
        // Waits up to ten seconds for at least one new record, then takes the record at index
        // before, which is the one this call produced. A null here means nothing settled in time.
        return host.waitForRecords(before + 1, 10_000).getOrNull(before)
            ?: throw AssertionError("$module.$method did not settle")
    }

    private fun cache(feature: String, treatment: String, updated: Date) = runBlocking {
        // Awaits the store, then saves and applies the treatment with the given update time.
        AxleFeatureGateShared.featureTreatmentStore.await().edit().save(feature, treatment, updated).apply()
    }

    @Test
    fun featureGatingServesTreatmentsFromTheCacheAndSchedulesTheSync() {
        start()
        // Saved just now and requested with a 30 minute interval, so the treatment is fresh and is
        // served from "cache".
        cache("AXLE_SLEEP", "T1", Date())

        val treatments = call("FeatureGating", "getFeatureTreatments", """[{"features": [{"name": "AXLE_SLEEP", "refreshIntervalInMins": 30}]}]""")
        assertEquals(Record.Kind.RESOLVE, treatments.kind)
        val result = treatments.values[0] as ReadableMap
        assertEquals("cache", result.getString("source"))
        assertEquals("T1", result.getMap("treatmentData")!!.getString("AXLE_SLEEP"))

        // Starting the module leaves exactly one pending job with this id, and that job runs
        // FeatureGatingSyncService.
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        assertEquals(
            FeatureGatingSyncService::class.java.name,
            scheduler.allPendingJobs.single { it.id == 9987 }.service.className
        )
    }

    @Test
    fun aTreatmentPastItsRefreshIntervalIsServedAsLastKnown() {
        start()
        // Cached two hours ago, with a one hour refresh interval: stale, but within the cache's
        // seven day limit.
        cache("AXLE_STALE", "T2", Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)))

        val result = call("FeatureGating", "getFeatureTreatments", """[{"features": [{"name": "AXLE_STALE", "refreshIntervalInMins": 60}]}]""")
            .values[0] as ReadableMap
        assertEquals("lastknown", result.getString("source"))
        assertEquals("T2", result.getMap("treatmentData")!!.getString("AXLE_STALE"))
    }

    @Test
    fun aFeatureWithoutNameIsRejectedBeforeAnyFetch() {
        start()
        // A feature whose name is null is rejected with the code
        // FeatureGatingNativeModuleException.
        val rejected = call("FeatureGating", "getFeatureTreatments", """[{"features": [{"name": null, "refreshIntervalInMins": 60}]}]""")
        assertEquals(Record.Kind.REJECT, rejected.kind)
        assertEquals("FeatureGatingNativeModuleException", (rejected.values[0] as ReadableMap).getString("code"))
    }

    @Test
    fun featureNamesGivenWithoutTheirDictionaryAreRejected() {
        start()
        // Features given as plain strings instead of maps with a name are rejected.
        val rejected = call("FeatureGating", "getFeatureTreatments", """[{"features": ["AXLE_SLEEP"]}]""")
        assertEquals(Record.Kind.REJECT, rejected.kind)
    }

    @Test
    fun everyFeatureThatTheCodeNamesIsRegisteredWithTheDefaultThatTheCodeGives() {
        start()
        val registered = call("FeatureGating", "getRegisteredFeatures", """["all"]""").values[0] as ReadableArray
        // Collects the feature names from the three enums that the code refers to.
        val named = ConnectivityFeature.values().map { it.featureName } +
            FGSFeatureNames.values().map { it.featureName } + FGSFeatureName.values().map { it.featureName }
        // containsAll allows the registry to hold more names than these enums list.
        assertTrue((0 until registered.size()).map { registered.getString(it) }.containsAll(named))

        // Nothing is cached and no treatment service answers, so the manifest's defaults come back.
        val result = call("FeatureGating", "getFeatureTreatments", """[{"features": [{"name": "24HourClockSupport"}, {"name": "DownChannelSyncSchedule"}]}]""")
            .values[0] as ReadableMap
        assertEquals("default", result.getString("source"))
        // Every ConnectivityFeature's default treatment must appear under its featureName, so the
        // request above has to name each of them.
        ConnectivityFeature.values().forEach {
            assertEquals(it.defaultTreatment.getTreatment(), result.getMap("treatmentData")!!.getString(it.featureName))
        }
    }
}
