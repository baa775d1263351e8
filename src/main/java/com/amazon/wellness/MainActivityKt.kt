/*
 * Log tag used by MainActivity for its onDestroy message.
 */
@file:JvmName("MainActivityKt")

package com.amazon.wellness

const val TAG = "MainActivity"
