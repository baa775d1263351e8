/*
 * Forwards records whose level maps to logcat DEBUG or VERBOSE (that is, CONFIG, FINE, FINER and
 * FINEST) to the injected log function, with a shortened tag and the getLogcatMessage text. Other
 * levels are dropped, and flush and close do nothing.
 */
package com.amazon.wellness.platform.logging

import android.util.Log
import java.util.logging.Handler
import java.util.logging.LogRecord

class MissingLogcatLogsHandler(
    val log: (Int, String, String) -> Int
) : Handler() {
    companion object {
        /**
         * Logcat levels that this handler forwards to [log].
         */
        val notHandledByAndroid = setOf(Log.DEBUG, Log.VERBOSE)
    }

    /**
     * Shortens the logger name to at most 23 characters for use as a log tag.
     */
    private fun getTag(loggerName: String?): String {
        if (loggerName == null) {
            return "null"
        } else if (loggerName.length <= 23) {
            return loggerName
        }
        // A name longer than 23 characters keeps the part after its last dot if that fits, else
        // its last 23 characters; with no dot lastIndex is 0.
        val lastIndex = loggerName.lastIndexOf(".") + 1
        return when {
            loggerName.length - lastIndex <= 23 -> loggerName.substring(lastIndex)
            else -> loggerName.substring(loggerName.length - 23)
        }
    }

    override fun close() {
    }

    override fun flush() {
    }

    override fun publish(record: LogRecord) {
        LogcatUtil.levelConvertor[record.level]?.let { level ->
            if (level.level in notHandledByAndroid) {
                log(
                    level.level,
                    getTag(record.loggerName),
                    record.getLogcatMessage()
                )
            }
        }
    }
}
