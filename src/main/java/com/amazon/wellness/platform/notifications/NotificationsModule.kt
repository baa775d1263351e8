package com.amazon.wellness.platform.notifications

/**
 * These codes are public constants shared across the package, so renaming them changes what
 * callers see.
 */
const val TAG = "Notifications"

const val ERROR_SETTING_VALUE = "ERROR_SETTING_VALUE"

const val ERROR_GETTING_VALUE = "ERROR_GETTING_VALUE"

const val INVALID_NOTIFICATION_TYPE = "INVALID_NOTIFICATION_TYPE"

private const val NOTIFICATIONS_HELPER_UNAVAILABLE = "NOTIFICATIONS_HELPER_UNAVAILABLE"
