package com.amazon.wellness.deviceinfo

/**
 * These values match the literals that DefaultBatteryNotificationPublisher passes to
 * analytics.logEvent.
 */
private const val BATTERY_NOTIFICATION_ANALYTICS_EVENT = "notification_event"
private const val BATTERY_NOTIFICATION_ANALYTICS_ACTION = "INSTANT_SENT"
private const val BATTERY_NOTIFICATION_ANALYTICS_DOMAIN = "Platform"
private const val BATTERY_NOTIFICATION_ANALYTICS_TYPE = "SYSTEM"

private const val TAG = "BatteryNotificatnHndler"


// Sentinel value to signify that an int was not set to a value.
// ** Use only when necessary. With mobile devices, this is unexpected and indicates an error has occurred.
const val UNUSED_DEFAULT_BATTERY_INTEGER = -1

// SharedPreference Keys
const val SHARED_PREFS_KEY_BATTERY_SCALE = "battery-scale"
const val SHARED_PREFS_KEY_BATTERY_LEVEL = "battery-level"
