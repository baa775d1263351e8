@file:JvmName("BackgroundWorkGateKt")

package com.amazon.wellness.platform.remoteconfiguration

/**
 * Shared as the metrics source name and as the log tag for version parse errors.
 */
internal const val TAG = "BackgroundWorkGate"
