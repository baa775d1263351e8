/*
 * Holds the log tag, the two numeric state ids that BleHeartRateSubscriber queries, and the event
 * type strings it sets as payloadType. JvmName sets the generated class name.
 */
@file:JvmName("BleHeartRateSubscriberKt")

package com.amazon.wellness.connectivity.listeners

// Log tag.
internal const val LOG_TAG_BLE_HEART_RATE_SUBSCRIBER = "BleHeartRateSubscriber"

// AccessorySDK State enums:
const val BLE_HEART_RATE_SHARING_PAIRED_DEVICES = 1368
const val BLE_HEART_RATE_BROADCAST_ENABLED = 1365

// RN Event Types
internal const val BLE_HEART_RATE_PAIRED_DEVICES_STATE_EVENT_TYPE =
    "BleHeartRatePairedDevicesStateEvent"
internal const val BLE_BROADCAST_ENABLED_STATE_EVENT_TYPE = "BleHeartRateBroadcastEnabledStateEvent"
