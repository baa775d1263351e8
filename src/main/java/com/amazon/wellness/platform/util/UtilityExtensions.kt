/*
 * Turns a throwable's stack trace into a String and adds an identity property that lets a
 * statement such as when be used as an expression.
 */
package com.amazon.wellness.platform.util

import java.io.PrintWriter
import java.io.StringWriter

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun Throwable.stackTraceToString(): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    this.printStackTrace(printWriter)
    // Flush before reading, so no buffered output is left out of the string.
    printWriter.flush()
    return writer.toString()
}

/**
 * Returns the receiver unchanged.
 */
internal val <T> T.exhaustive: T
    get() = this
