/*
 * Holds the log tag, the event names FFSNativeModule emits to JavaScript, the log messages for
 * each failing bridge call and the rejection code they all share.
 */
@file:JvmName("FFSNativeModuleKt")

package com.amazon.wellness.sleepx

internal const val TAG = "SleepXFFSNativeModule"

/**
 * Each ffs:: value is passed as the event name to RCTDeviceEventEmitter.emit.
 */
internal const val WifiConnectionErrorEventType = "ffs::WifiConnectionError"

internal const val SetupFailureEventType = "ffs::SetupFailure"

internal const val DiscoveredDevicesEventType = "ffs::DiscoveredDevices"

internal const val SetupIdleEventType = "ffs::SetupIdle"

internal const val SetupInProgressEventType = "ffs::SetupInProgress"

internal const val ProvisioningDetailsEventType = "ffs::ProvisioningDetails"

internal const val SetupCompleteEventType = "ffs::SetupComplete"

/**
 * Each error value is the message given to AxleLog.error when the matching bridge call catches a
 * RuntimeException.
 */
internal const val DiscoverDevicesError = "DiscoverDevicesError"

internal const val ChooseDeviceError = "ChooseDeviceError"

internal const val ProvisionDeviceError = "ProvisionDeviceError"

internal const val RefreshAvblNetworksError = "RefreshAvblNetworksError"

internal const val TerminateSetupError = "TerminateSetupError"

internal const val DestroyError = "DestroyError"

/**
 * Every failed promise is rejected with this as its code, although the text reads as a message.
 */
internal const val UnexpectedErrorCode = "An unexpected error occurred, please try again"
