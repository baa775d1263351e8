package com.amazon.axle.vbc.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 in UTC with milliseconds, such as 2024-05-01T10:00:00.000Z.
 */
fun Date.isoFormat(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(this)
