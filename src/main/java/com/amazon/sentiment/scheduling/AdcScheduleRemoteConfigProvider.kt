/*
 * Fetches the remote configuration labelled AxleVbm-1.0, caches its raw text, and builds an
 * AutoDutyCycleScheduleConfig from its adcSchedule section for the low- or high-frequency key. The
 * public functions only choose a key and call retrieveScheduleJSON, which fetches the config and
 * then calls convertJSONToScheduleConfig. That function uses isAppVersionCompatible to pick either
 * the keyed entry or the default one. Each stage records error-rate metrics in a finally block,
 * 1.0 on failure and 0.0 otherwise, and returns null for the failures it catches.
 */
package com.amazon.sentiment.scheduling

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.remoteconfig.RemoteConfigCache
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration

import org.json.JSONException
import org.json.JSONObject

/** Provides RemoteConfig for DutyCycleSchedules to be sent to accessories. */
object AdcScheduleRemoteConfigProvider {
    private val LOW_FREQUENCY_SCHEDULE_KEY = AdcScheduleFrequency.LOW.value
    private val HIGH_FREQUENCY_SCHEDULE_KEY = AdcScheduleFrequency.HIGH.value
    private val DEFAULT_SCHEDULE_KEY = AdcScheduleFrequency.DEFAULT.value

    /** Retrieves and returns the low frequency schedule remote config */
    suspend fun retrieveRemoteConfigForLowFreqSchedule(
        context: Context
    ): AutoDutyCycleScheduleConfig? {
        return retrieveScheduleJSON(context, LOW_FREQUENCY_SCHEDULE_KEY)
    }

    /** Retrieves and returns the High frequency schedule remote config */
    suspend fun retrieveRemoteConfigForHighFreqSchedule(
        context: Context
    ): AutoDutyCycleScheduleConfig? {
        return retrieveScheduleJSON(context, HIGH_FREQUENCY_SCHEDULE_KEY)
    }

    /** Retrieves the RemoteConfig and parses out the scheduling JSON */
    internal suspend fun retrieveScheduleJSON(
        context: Context,
        key: String
    ): AutoDutyCycleScheduleConfig? {
        val appVersion = BuildInfo.current().versionName
        // This stays 0.0 unless the fetch throws JSONException. The finally block reports it
        // either way.
        var vbmRemoteConfigErrorRate = 0.0
        val vbmRemoteConfig = try {
            RemoteConfiguration(context).get("AxleVbm-1.0")
        } catch (e: JSONException) {
            Logger.d(
                "AdcScheduleRemoteConfigProvider",
                "Failed to retrieve remote config based on label: AxleVbm-1.0"
            )
            vbmRemoteConfigErrorRate = 1.0
            null
        } finally {
            Metrics.recordErrorRate(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.VBM_REMOTE_CONFIG_NOT_FOUND,
                vbmRemoteConfigErrorRate
            )
        }

        // The text is cached before parsing, even after a failed fetch; Kotlin's nullable toString
        // then stores "null".
        RemoteConfigCache(context).lastAdcScheduleConfigString = vbmRemoteConfig.toString()
        if (vbmRemoteConfig != null) {
            return convertJSONToScheduleConfig(vbmRemoteConfig, appVersion, key)
        } else {
            return null
        }
    }

    /** Converts JSON to SchedulingConfig objects based on schedule key */
    internal fun convertJSONToScheduleConfig(
        jsonObj: JSONObject,
        appVersion: String,
        key: String
    ): AutoDutyCycleScheduleConfig? {
        var scheduleNotFoundErrorRate = 0.0
        var scheduleConversionErrorRate = 0.0
        // The flags are set before each return, and finally runs after the return value is
        // computed. So every call records both metrics, with at most one of them at 1.0.
        try {
            return if (jsonObj.has("adcSchedule")) {
                val scheduleObj = jsonObj.getJSONObject("adcSchedule")

                try {
                    // A missing key makes getJSONObject throw, which counts as a conversion error
                    // rather than a fallback to the default. A non-numeric version also lands in
                    // the catch below.
                    val keyScheduleJSON = scheduleObj.getJSONObject(key)
                    val minAppVersion = keyScheduleJSON.getString("minAndroidAppVersion")
                    // fall back to the default schedule when the app is older than required
                    val scheduleJSON: JSONObject? =
                        if (isAppVersionCompatible(appVersion, minAppVersion)) {
                            keyScheduleJSON
                        } else {
                            scheduleObj.getJSONObject(DEFAULT_SCHEDULE_KEY)
                        }

                    scheduleJSON?.let {
                        val startTimeInSecondsFromMidnight =
                            it.getInt("startTimeFromMidnightInSecs")
                        val endTimeInSecondsFromMidnight =
                            it.getInt("endTimeFromMidnightInSecs")
                        val cyclePeriodInSeconds = it.getInt("cyclePeriodInSecs")

                        val maxExtendedDurationInSeconds =
                            it.getInt("maxExtendedDurationInSecs")
                        val recordingSampleDurationInSeconds =
                            it.getInt("recordingSampleDurationInSecs")
                        val cutOffWindowInSeconds =
                            it.getInt("cutOffWindowInSecs")
                        // Arguments are passed with recordingSampleDurationInSeconds fourth and
                        // maxExtendedDurationInSeconds fifth, unlike the read order. Keep them
                        // matched to the constructor.
                        AutoDutyCycleScheduleConfig(
                            startTimeInSecondsFromMidnight,
                            endTimeInSecondsFromMidnight,
                            cyclePeriodInSeconds,
                            recordingSampleDurationInSeconds,
                            maxExtendedDurationInSeconds,
                            cutOffWindowInSeconds
                        )
                    }
                } catch (e: Exception) {
                    scheduleConversionErrorRate = 1.0
                    Logger.e(
                        "AdcScheduleRemoteConfigProvider",
                        "Failed to convert JSON into ADC schedule config.",
                        e
                    )
                    null
                }
            } else {
                Logger.d(
                    "AdcScheduleRemoteConfigProvider",
                    "Retrieve remote config does not contain ADC schedule"
                )
                scheduleNotFoundErrorRate = 1.0
                null
            }
        } finally {
            Metrics.recordErrorRate(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.ADC_SCHEDULE_REMOTE_CONFIG_NOT_FOUND,
                scheduleNotFoundErrorRate
            )
            Metrics.recordErrorRate(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.ADC_SCHEDULE_REMOTE_CONFIG_CONVERSION,
                scheduleConversionErrorRate
            )
        }
    }

    /**
     * Used to compare app versions.
     */
    internal fun isAppVersionCompatible(
        versionToCompare: String,
        minAppVersion: String
    ): Boolean {
        // Dot-separated parts are compared numerically from left to right, so 1.10 is newer than
        // 1.9. The result is true when the version equals or exceeds minAppVersion.
        val versionElements = versionToCompare.split('.')
        val minVersionElements = minAppVersion.split('.')

        val len = maxOf(versionElements.size, minVersionElements.size)

        for (i in 0..len) {
            // Every part of the minimum has been matched. For example, "1.2.3" against "1.2"
            // matches 1 and 2, then breaks at i=2 and returns true.
            if (i + 1 > minVersionElements.size) break
            // The version ran out while all earlier parts were equal, so "1.2" against "1.2.1" is
            // incompatible.
            if (i + 1 > versionElements.size) return false

            val versionElement = versionElements[i].toInt()
            val minVersionElement = minVersionElements[i].toInt()

            if (versionElement == minVersionElement && i != len) continue
            // A larger part decides the result whatever follows: "1.3.0" against "1.2.9" stops at
            // 3 > 2. A smaller part falls through to false.
            if (versionElement > minVersionElement) break
            return false
        }

        return true
    }
}
