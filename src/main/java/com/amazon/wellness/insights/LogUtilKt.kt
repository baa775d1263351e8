@file:JvmName("LogUtilKt")

package com.amazon.wellness.insights

/**
 * Each call builds a new logger. The tag only prefixes messages and does not change the logcat
 * tag.
 */
fun createInsightsLogger(tag: String) = InsightsLogger(tag)

/**
 * The default log tag for all insights logs. This is mainly so they can be easily filtered out using adb.
 */
internal const val INSIGHTS_TAG = "HealthtechInsights"
