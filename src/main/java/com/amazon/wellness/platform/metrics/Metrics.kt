/*
 * Wraps a metrics factory so callers can build an event, fill it inside a block, and have it
 * recorded with app state, version and custom pivots attached. createMetricEvent picks a no-op,
 * intercepting or plain factory event based on options, and event runs the caller's block and then
 * always passes the event to recordMetric. recordMetric runs on the coroutine scope: it adds
 * pivots, records the event, and then sends copies to doubleLogReleaseBuild and
 * doublePublishToMinerva. setupMetrics configures the factory and registers pivot providers, and
 * recordMetric waits on that registration before attaching custom pivots.
 */
package com.amazon.wellness.platform.metrics

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.annotation.VisibleForTesting

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.client.metrics.thirdparty.MetricsFactory
import com.amazon.client.metrics.thirdparty.NullMetricEvent
import com.amazon.wellness.platform.auth.DeviceDataStoreBasedAppDsnProvider
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.lifecycle.AppState
import com.amazon.wellness.platform.lifecycle.UserExperienceState
import com.amazon.wellness.platform.lifecycle.VisibilityState
import com.amazon.wellness.platform.minerva.AxleMinervaMetrics
import com.amazon.wellness.platform.minerva.DcmToMinervaMapping

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class Metrics(private val context: Context,
              private val sharedPreferences: SharedPreferences,
              dcmToMinervaMapping: Unit = Unit,
              private val options: MetricOptions = MetricOptions(),
              private val appDSNProvider: DeviceDataStoreBasedAppDsnProvider = DeviceDataStoreBasedAppDsnProvider(context),
              private val coroutineScope: CoroutineScope = GlobalScope,
              private val minervaInstance: AxleMinervaMetrics = AxleMinervaMetrics(
                  context,
                  coroutineScope,
                  DcmToMinervaMapping(context)
              )
) {
    /**
     * Resolved on first use. A missing key gets a random UUID, which is written back with apply so
     * later instances reading the same preferences reuse it. A stored null yields an empty string.
     */
    private val deviceID : String by lazy {
        with(sharedPreferences) {
            if (this.contains(METRICS_DEVICE_ID_KEY)) {
                getString(METRICS_DEVICE_ID_KEY, "") ?: ""
            } else {
                val newDeviceId = UUID.randomUUID().toString()
                edit().putString(METRICS_DEVICE_ID_KEY, newDeviceId).apply()
                newDeviceId
            }
        }
    }

    private val MAPAndroidDTID = "A1MPSLFC7L5AFK"
    /**
     * Lazy, so the factory instance is fetched only when an event is first created or recorded.
     */
    internal val metricsFactory : MetricsFactory by lazy {
        AndroidMetricsFactoryImpl.getInstance(context)
    }

    /**
     * Configures the metrics factory and registers the pivot providers.
     */
    fun setupMetrics(pivotProviders: Set<KeyToPivotProvider>) {
        Log.i(TAG, "Initializing MetricsFactory with deviceType: $MAPAndroidDTID")
        AndroidMetricsFactoryImpl.setDeviceType(context, MAPAndroidDTID)
        AndroidMetricsFactoryImpl.setOAuthHelper(context, MetricsOAuthHelper(context))
        // Reading deviceID here forces the lazy id to be generated and persisted, if needed,
        // before any event is recorded.
        AndroidMetricsFactoryImpl.setDeviceId(context, deviceID)
        MetricsShared.setupAndRegister(context, pivotProviders)
    }

    /**
     * The finally block records the event even when body throws; the exception still propagates to
     * the caller. eventPivots are added on top of options.customPivots.
     */
    inline fun <T> event(
        serviceName: String,
        methodName: String,
        eventPivots: Set<CustomPivotType>? = null,
        body: MetricEvent.() -> T
    ): T {
        val metricEvent = createMetricEvent(serviceName, methodName)
        try {
            return body(metricEvent)
        } finally {
            recordMetric(metricEvent, eventPivots)
        }
    }

    fun recordMetric(
        metricEvent: MetricEvent,
        eventPivots: Set<CustomPivotType>? = null
    ) {
        // The Deferred is not kept or awaited, so this returns before any pivot is added or the
        // event is recorded.
        coroutineScope.async {
            val states = AppState.getInstance().states

            // UNKNOWN states are skipped, so the pivot is absent rather than carrying an unknown
            // value.
            if (states.userExperienceState != UserExperienceState.UNKNOWN) {
                metricEvent.addString(USER_EXPERIENCE_STATE_PIVOT_KEY, states.userExperienceState.stateName)
            }

            if (states.visibilityState != VisibilityState.UNKNOWN) {
                metricEvent.addString(APP_VISIBILITY_STATE_PIVOT_KEY, states.visibilityState.stateName)
            }

            metricEvent.addString(APP_VERSION_PIVOT_KEY, BuildInfo.current().simplifiedAppVersion)
            metricEvent.addString(ANDROID_VERSION_PIVOT_KEY, Build.VERSION.SDK_INT.toString())
            // Set union, so a pivot type in both sets is queried once.
            val customPivotsWithEventPivots = options.customPivots.plus(eventPivots ?: emptySet())
            // Each pivot type suspends until the provider collection completes. Null results are
            // dropped and the maps are merged in order, so a key returned twice keeps the later
            // value: {A=1} then {A=2, B=3} gives {A=2, B=3}.
            customPivotsWithEventPivots.map { customPivotType ->
                MetricsShared.pivotProviderCollectionCompletable.await()
                    .getPivotKeyValuePairsInstrumented(customPivotType)
            }.filterNotNull().fold(emptyMap<String, String>()) { a, b -> a.plus(b) }.forEach {
                metricEvent.addString(it.key, it.value)
            }
            if (!BuildInfo.current().isStoreBuild) {
                metricEvent.addString(APP_DSN_ATTRIBUTE_KEY, appDSNProvider.dsn)
            }

            // The snapshot is taken before Program is rewritten, so the Minerva copy keeps the
            // event's own program name.
            val metricEventMap = HashMap<String, String>()
            metricEvent.saveToMap(metricEventMap)
            val dcmMetricEventMap = metricEventMap.toMap()
            // annotateServiceName does not append a build type the name already ends with, so this
            // does not add a second suffix to a name createMetricEvent already annotated.
            metricEventMap["Program"] = annotateServiceName(metricEvent.program)
            metricsFactory.record(metricEvent)

            // These calls see the contents as they stood when the original was recorded, plus the
            // rewritten Program.
            doubleLogReleaseBuild(metricEventMap)
            doublePublishToMinerva(metricEvent.program, metricEvent.source, dcmMetricEventMap)
        }
    }

    /**
     * For release builds that are not store builds, records a second copy of the event
     * whose program name has the build type appended.
     */
    @VisibleForTesting
    fun doubleLogReleaseBuild(metricEventMap: HashMap<String, String>) {
        // Only release builds that are not store builds, and only when recording is enabled.
        if (options.recordMetrics && BuildInfo.current().isReleaseBuild && !BuildInfo.current().isStoreBuild) {
            val buildType = BuildInfo.current().getBuildType {
                Log.w(TAG, "Unrecognized build type, $it, defaulting to $METRICS_UNKNOWN_BUILD_TYPE")
                METRICS_UNKNOWN_BUILD_TYPE
            }
            // Mutates the caller's map: Program "Svc" with build type "X" becomes "Svc.X".
            metricEventMap["Program"] = "${metricEventMap["Program"]}.$buildType"
            metricsFactory.createMetricEvent(
                metricEventMap["Program"],
                metricEventMap["Source"]
            ).apply {
                // The copied contents are loaded into a fresh event, so the original event is left
                // unchanged.
                restoreFromMap(metricEventMap)
            }.also {
                metricsFactory.record(it)
            }
        }
    }

    fun doublePublishToMinerva(serviceName: String, methodName: String, dcmMetricEventMap: Map<String, String>) {
        // Nothing reaches Minerva when recording is off or on store builds.
        if (!options.recordMetrics) return

        if (BuildInfo.current().isStoreBuild) {
            return
        }

        // Minerva receives the base service name without the build-type suffix added for factory
        // metrics.
        val minervaSafeServiceName = processServiceNameForMinerva(serviceName)
        val metricEvent = metricsFactory.createMetricEvent(
            dcmMetricEventMap["Program"], dcmMetricEventMap["Source"]
        ).apply {
            restoreFromMap(dcmMetricEventMap)
        }
        minervaInstance.recordFromDcmMetricEvent(
            minervaSafeServiceName,
            methodName,
            metricEvent.asDataPoints.toList()
        )
    }

    /**
     * Drops a trailing `.{buildType}` or `_{buildType}` suffix of the current build type
     * from the service name.
     */
    internal fun processServiceNameForMinerva(serviceName: String): String {
        var minervaSafeServiceName = serviceName
        // Unlike the other two helpers, this uses getBuildType without a fallback handler.
        val currentBuildType = BuildInfo.current().getBuildType()

        // Case-insensitive: "Svc.x" or "Svc_X" with build type "X" both become "Svc". Any other
        // name is returned unchanged.
        return if (minervaSafeServiceName.endsWith(".$currentBuildType", ignoreCase = true)) {
            minervaSafeServiceName.dropLast(".$currentBuildType".length)
        } else if (minervaSafeServiceName.endsWith("_$currentBuildType", ignoreCase = true)) {
            minervaSafeServiceName.dropLast("_$currentBuildType".length)
        } else {
            minervaSafeServiceName
        }
    }

    /**
     * For builds that are neither release nor store builds, appends the current build type
     * to the service name unless it already ends with it.
     */
    private fun annotateServiceName(serviceName:String): String {
        var annotatedServiceName = serviceName
        // Release and store builds keep the name as given.
        if (!(BuildInfo.current().isReleaseBuild || BuildInfo.current().isStoreBuild)) {
            val currentBuildType = BuildInfo.current().getBuildType {
                Log.w(TAG, "Unrecognized build type, $it, defaulting to $METRICS_UNKNOWN_BUILD_TYPE")
                METRICS_UNKNOWN_BUILD_TYPE
            }
            // The suffix check does not require a dot, so "SvcX" with build type "X" is left
            // unchanged, while "Svc" becomes "Svc.X".
            if (!serviceName.endsWith(currentBuildType, ignoreCase = true)) {
                annotatedServiceName += ".$currentBuildType"
            }
        }
        return annotatedServiceName
    }

    fun createMetricEvent(
        serviceName: String,
        methodName: String
    ): MetricEvent {
        // With recording off, a NullMetricEvent is returned, and event() still passes it to
        // recordMetric.
        if (!options.recordMetrics) {
            return NullMetricEvent(serviceName, methodName)
        }
        // The wrapper gets the caller's unannotated names, while the wrapped factory event carries
        // the annotated service name.
        return if (options.logMetrics) {
            InterceptingMetricEvent(
                serviceName,
                methodName,
                metricsFactory.createMetricEvent(
                    annotateServiceName(serviceName),
                    methodName
                )
            )
        } else {
            metricsFactory.createMetricEvent(
                annotateServiceName(serviceName),
                methodName
            )
        }
    }

    /**
     * Same as the pivot-taking overload with no event pivots.
     */
    inline fun <T> event(serviceName: String, methodName: String, body: MetricEvent.() -> T): T {
        val metricEvent = createMetricEvent(serviceName, methodName)
        try {
            return body(metricEvent)
        } finally {
            recordMetric(metricEvent, null)
        }
    }
}

/**
 * Private to this file. The pivot keys below name the attributes that recordMetric adds to each
 * event.
 */
private const val TAG = "Metrics"
private const val METRICS_DEVICE_ID_KEY = "METRICS_DEVICE_ID"
private const val METRICS_UNKNOWN_BUILD_TYPE = "Unknown"
private const val METRICS_SHARED_PREFERENCES = "METRICS_PREFS"
// Metric pivot keys
private const val APP_DSN_ATTRIBUTE_KEY = "AxleAppDSN"
private const val APP_VERSION_PIVOT_KEY = "AxleAppVersion"
private const val ANDROID_VERSION_PIVOT_KEY = "AxleAndroidSdkVersion"
private const val USER_EXPERIENCE_STATE_PIVOT_KEY = "UserExperienceState"
private const val APP_VISIBILITY_STATE_PIVOT_KEY = "AppVisibilityState"

// Helpers for creating/using Metrics objects
fun createMetrics(context: Context, options: MetricOptions? = null): Metrics {
    // All Metrics built here share one private preferences file, so they share the persisted
    // device id.
    val sharedPreferences = context.getSharedPreferences(
        METRICS_SHARED_PREFERENCES,
        Context.MODE_PRIVATE
    )

    // A null options argument falls back to default options.
    return Metrics(context, sharedPreferences, options = options ?: MetricOptions())
}

fun sanitizeMetricString(metricString: String, replacement: String = "_"): String {
    // \w already covers digits. After trimming, each run of characters that are not letters,
    // digits or underscores becomes one replacement: " a-b c " gives "a_b_c".
    val regex = "[^\\w\\d]+".toRegex()
    return regex.replace(metricString.trim(), replacement)
}
