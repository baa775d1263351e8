package com.amazon.wellness.connectivity.state

/**
 * Private to this file, so the same name in other files does not clash.
 */
private const val SUB_TAG = "SetStateHandler"
