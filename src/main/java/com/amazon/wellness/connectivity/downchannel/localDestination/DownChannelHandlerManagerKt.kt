/*
 * Sets the JVM class name and holds file-private logging constants.
 */
@file:JvmName("DownChannelHandlerManagerKt")

package com.amazon.wellness.connectivity.downchannel.localDestination

private const val LOG_TAG = "BluetoothConnectivity"

private const val SCOPE_PREFIX = "DDC"
