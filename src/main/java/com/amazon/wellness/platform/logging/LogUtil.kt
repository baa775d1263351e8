package com.amazon.wellness.platform.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.util.logging.LogRecord

/**
 * Return a message for logcat for this log record.
 *
 * @return The message, including the throwable if any.
 */
fun LogRecord.getLogcatMessage(): String {
    // A null message is written as the text "null" rather than dropped.
    val m = this.message ?: "null"
    val t = this.thrown
    return if (t == null) {
        m
    } else {
        // If we have an exception, add the stack trace to this message.
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        pw.println(m)
        t.printStackTrace(pw)
        pw.close()
        // The stack trace follows the message on new lines, so one record can span several lines.
        sw.toString() ?: m
    }
}
