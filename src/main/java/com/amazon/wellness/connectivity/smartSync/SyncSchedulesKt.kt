/*
 * Converts an epoch timestamp into milliseconds elapsed since local midnight, and defines the
 * daily-time and sync-cadence bounds.
 */
@file:JvmName("SyncSchedulesKt")

package com.amazon.wellness.connectivity.smartSync

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

fun getTimeSinceMidnight(
  epochMillis: Long
): Long {
  // Uses the default time zone, so the result depends on it; for example, 09:30:00.250 local time
  // yields 34,200,250.
  val midnight = Calendar.getInstance()
  midnight.time = Date(epochMillis)
  midnight[Calendar.HOUR_OF_DAY] = 0
  midnight[Calendar.MINUTE] = 0
  midnight[Calendar.SECOND] = 0
  midnight[Calendar.MILLISECOND] = 0
  return epochMillis - midnight.timeInMillis
}

private val VALID_SCHEDULE = "validSchedule"
const val MIN_DAILY_TIME_MILLIS = 0
val MAX_DAILY_TIME_MILLIS = TimeUnit.DAYS.toMillis(1)
val MIN_SYNC_CADENCE_MILLIS = TimeUnit.MINUTES.toMillis(1)
