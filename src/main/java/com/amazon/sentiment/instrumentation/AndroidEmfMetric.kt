package com.amazon.sentiment.instrumentation

import android.content.Context
import android.os.Build
import com.amazon.wellness.platform.buildinfo.BuildInfo
import java.util.Date
import java.util.UUID

/**
 * Defines an android EMF metric.
 *
 * AndroidEmfMetric can convert to a string in the following sample format:
 * {"_aws": {"Timestamp": 1621984389000,
 *                  "CloudWatchMetrics": [{"Namespace": "psylocke-metrics","Dimensions": [["modelName", "deviceManufacturer"]],
 *                  "Metrics": [{"Name": "testName1","Unit": "Count"}]}]},"testName1":1.0,"modelName":"mockModelName",
 *                  "deviceManufacturer":"mockDeviceManufacturer","appVersion":"mockAppVersion","build":"mockBuildVariant",
 *                  "os":"10","user":"6fc1086c-3224-404e-a559-784562bccda6"}
 *
 * */
data class AndroidEmfMetric(
    private val metricNamespace: String,
    private val metricName: String,
    private val metricUnit: EmfMetricUnit,
    val metricValue: Double,
    val timeStamp: Date,
    private val userGuid: String,
    private val deviceModel: String = Build.MODEL,
    private val deviceManufacturer: String = Build.MANUFACTURER,
    private val appVersion: String = BuildInfo.current().versionName,
    private val buildType: String = BuildInfo.current().getBuildType(),
    private val osVersion: String = Build.VERSION.RELEASE) {

    /**
     * Outputs the metric as a string in CloudWatch EMF format.
     * */
    override fun toString(): String {
        // The namespace is always fixed and metricNamespace is not written. No value is
        // JSON-escaped, so a quote or backslash in any field makes the output invalid JSON.
        return "{" +
                "\"_aws\": " +
                "{" +
                "\"Timestamp\": ${timeStamp.time}, " +
                "\"CloudWatchMetrics\": " +
                "[{\"Namespace\": \"psylocke-metrics\"," +
                "\"Dimensions\": [[\"modelName\", \"deviceManufacturer\"]]," +
                "\"Metrics\": [{\"Name\": \"$metricName\",\"Unit\": \"$metricUnit\"}]" +
                "}]" +
                "}," +
                "\"$metricName\":$metricValue," +
                "\"modelName\":\"$deviceModel\"," +
                "\"deviceManufacturer\":\"$deviceManufacturer\"," +
                "\"appVersion\":\"$appVersion\"," +
                "\"build\":\"$buildType\"," +
                "\"os\":\"${osVersion}\"," +
                "\"user\":\"$userGuid\"" +
                "}"

    }

    /**
     * The value metricUnit prints is the enum constant name, such as "Count", which must match a
     * CloudWatch unit name.
     */
    companion object {
        /**
         * Returns a randomly generated user id set in shared prefs.
         *
         * Guaranteed to be the same for a given app instance and different across multiple instances.
         * */
        fun getUserGuid(context: Context): String {
            // Mode 0 is Context.MODE_PRIVATE, so the preferences file is private to the app.
            val prefs = context.getSharedPreferences("METRICS_PREFS", 0)
            return if (prefs.contains(METRICS_USER_GUID)) {
                // The key is only ever written with a non-null UUID string, so the !! holds.
                prefs.getString(METRICS_USER_GUID, "")!!
            } else {
                // The UUID is created once and then reused. Clearing app data creates a new one.
                val newGuid = UUID.randomUUID().toString()
                // apply() writes in the background, so a second call that comes before the write
                // ends still reads the value from memory.
                prefs.edit().putString(METRICS_USER_GUID, newGuid).apply()
                newGuid
            }
        }

        private const val METRICS_USER_GUID = "METRICS_USER_GUID"
    }
}
