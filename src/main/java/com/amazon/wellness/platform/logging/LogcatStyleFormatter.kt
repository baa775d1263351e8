package com.amazon.wellness.platform.logging

import android.os.Process
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.logging.Formatter
import java.util.logging.LogRecord

private const val MAX_MESSAGE_LENGTH = 1_000_000

/**
 * Format log lines as you would see from the Android logcat.
 */
internal class LogcatStyleFormatter(
    private val procId: Int = Process.myPid(),
    private val tz: TimeZone = TimeZone.getDefault()
) : Formatter() {
    /**
     * SimpleDateFormat is not thread-safe, so concurrent format calls on one instance may corrupt
     * dates. Locale.US keeps the digits ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)

    init {
        // The zone is set once here; the Z pattern prints its offset, for example +0000 for UTC.
        dateFormat.timeZone = tz
    }

    /**
     * Format a `LogRecord` for output to logcat
     *
     * @see Formatter.format
     */
    override fun format(record: LogRecord): String {
        // We will mimic the logcat format.
        val date = dateFormat.format(Date(record.millis))
        val threadID = record.threadID
        // Levels missing from the map, such as custom levels, fall back to their localized name.
        val level = LogcatUtil.levelConvertor[record.level]?.logLineString
            ?: run { record.level?.localizedName } ?: "null"
        val loggerName = record.loggerName ?: "null"
        val message = record.getLogcatMessage()
        // Only the message is truncated to MAX_MESSAGE_LENGTH, so the resulting line can be a bit longer.
        return if (message.length > MAX_MESSAGE_LENGTH) {
            "$date $procId $threadID $level $loggerName: ${message.take(MAX_MESSAGE_LENGTH)}\n"
        } else {
            "$date $procId $threadID $level $loggerName: $message\n"
        }
    }
}
