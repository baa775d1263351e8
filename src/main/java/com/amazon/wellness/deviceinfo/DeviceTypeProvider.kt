package com.amazon.wellness.deviceinfo

/**
 * Same key that DeviceTypePersistorBySharedPrefs writes.
 */
private const val SHARED_PREFS_KEY_DEVICE_TYPE_PIVOT = "device-type-pivot"
private const val TAG = "DeviceTypeProvider"
private const val emptyDeviceType = "noAccessoryPresent"
