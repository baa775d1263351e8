/*
 * Constants naming the metrics service and the event for deep-link entry.
 */
@file:JvmName("DeepLinkEntryActivityKt")

package com.amazon.wellness

internal const val METRICS_SERVICE_NAME = "DeepLinkEntryActivity"

internal const val DEEPLINK_PRESSED = "DeepLinkEntryPressed"
