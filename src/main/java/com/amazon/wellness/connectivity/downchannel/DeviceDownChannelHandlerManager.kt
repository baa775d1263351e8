package com.amazon.wellness.connectivity.downchannel

/**
 * This file shares its log tag with other Bluetooth connectivity code.
 */
private const val LOG_TAG = "BluetoothConnectivity"
