/*
 * Holds one log message, which may be null, and its integer type.
 */
package com.amazon.wellness.connectivity.reactNative

data class LogData(
    val log: String?,
    val logType: Int
)
