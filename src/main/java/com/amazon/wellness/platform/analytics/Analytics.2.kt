package com.amazon.wellness.platform.analytics

/**
 * Shared log tag for the analytics code in this file.
 */
private const val TAG = "Analytics"
