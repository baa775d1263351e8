/*
 * Holds the module name that React Native sees and the log tag.
 */
@file:JvmName("SlacModuleKt")

package com.amazon.wellness.slac.reactNative

const val SLAC_MODULE: String = "Slac"

internal const val LOG_TAG = "SlacModule"
