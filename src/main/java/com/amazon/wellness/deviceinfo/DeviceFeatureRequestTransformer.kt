package com.amazon.wellness.deviceinfo

/**
 * Keys shared by name with preference readers elsewhere, so renaming them orphans stored values.
 */
const val SHARED_PREFS_KEY_DEVICE_TYPE = "device-type"
const val SHARED_PREFS_KEY_FIRMWARE_VERSION = "firmware-version"
private const val DEVICE_DETAIL_STORE = "DeviceDetailsStore"
private const val DEVICES_KEY = "Devices"
private const val TAG  = "DeviceFeatureRqstTxfrmr"
