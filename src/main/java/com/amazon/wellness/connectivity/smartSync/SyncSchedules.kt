package com.amazon.wellness.connectivity.smartSync

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.PlainLogger
import java.util.Random
import java.util.concurrent.TimeUnit

data class SyncSchedules(val syncSchedules: List<SyncSchedule>) {

  /**
   * Returns the interval until the next sync, based on the sync schedules.
   *
   * A sync schedule defines the interval in milliseconds between syncs (cadence) as well as a start and end time for
   * that scheduled period.
   *
   * Possible outcomes:
   * 1) Empty list (or all invalid SyncSchedules): no interval is returned
   * 2) SyncSchedules with a compliant time range: use the schedule's cadence if the current time falls within
   *  the schedule, otherwise a random time within one cadence after the schedule's next start time
   * 3) Several valid schedules: the shortest of their intervals is used
   */
  fun getNextSyncInterval(
    syncStartTimeEpochMillis: Long,
    logger: PlainLogger,
    metrics: MetricEvent,
    timeSinceMidnightProvider: (Long) -> Long = { syncStartTimeEpochMillis -> getTimeSinceMidnight(syncStartTimeEpochMillis) },
    randomNumberGenerator: () -> Double = { Random().nextDouble() }
  ): NextSyncInterval {
    // Milliseconds since local midnight, so it can be compared with the schedules' daily start and
    // end times.
    val currentDailyTime = timeSinceMidnightProvider(syncStartTimeEpochMillis)
    logger.debug("Current daily time is: $currentDailyTime")

    // Stays null when no valid schedule exists, which yields a null interval.
    var preferredIntervalMillis: Long? = null
    var insideCompliantWindow = false

    for (syncSchedule in this.syncSchedules) {
      logger.debug("Processing schedule: $syncSchedule")
      val validSchedule = syncSchedule.isValidSchedule()
      // Records 1.0 for each valid schedule and 0.0 for each invalid one.
      metrics.addCounter("validSchedule", if (validSchedule) 1.0 else 0.0)
      if (!validSchedule) {
        logger.warn("Skipping an invalid schedule: $syncSchedule ")
        continue
      }
      // Schedules are specified per day without including the day,
      // so they repeat every 24 hours.
      val startInterval = syncSchedule.relativeStartTimeMilliseconds!!
      val endInterval = syncSchedule.relativeEndTimeMilliseconds!!
      // Outside the window when the start is still ahead today or the end has already passed; both
      // bounds are inclusive.
      if (startInterval > currentDailyTime || endInterval < currentDailyTime) {
        // Example: start 08:00, now 22:00 gives -14h, and adding one day gives 10h until
        // tomorrow's start.
        var compliantStartIntervalMillis = startInterval - currentDailyTime
        if (startInterval <= currentDailyTime) {
          // push us to tomorrow if today already has been in-window
          compliantStartIntervalMillis += TimeUnit.DAYS.toMillis(1)
        }
        // Add a random offset of up to one cadence to the start time.
        compliantStartIntervalMillis += (randomNumberGenerator() * syncSchedule.cadenceMilliseconds!!).toLong()

        // Keeps the earliest candidate; on a tie the schedule seen first wins.
        val tooLongAway = preferredIntervalMillis != null && compliantStartIntervalMillis >= preferredIntervalMillis
        if (tooLongAway) {
          continue
        }
        preferredIntervalMillis = compliantStartIntervalMillis
        logger.debug("Updating next sync interval to random time at beginning of schedule: $preferredIntervalMillis")
        continue
      }
      // NOTE: Below this point we're in a compliant window
      // so the device is supposed to be syncing right now!
      insideCompliantWindow = true

      // Once any schedule contains the current time, a shorter wait from another schedule can
      // still win.
      if (preferredIntervalMillis != null
        && syncSchedule.cadenceMilliseconds!! >= preferredIntervalMillis
      ) {
        continue
      }

      // Example: with cadences of 15 and 5 minutes inside their windows, 300000 ms is kept.
      preferredIntervalMillis = syncSchedule.cadenceMilliseconds!!
      logger.debug("Updating next sync interval to schedule's cadence: $preferredIntervalMillis")
    }

    // The narrowing to Int wraps for values above Int.MAX_VALUE, about 24.8 days.
    val nextSyncInterval = NextSyncInterval(
      preferredIntervalMillis?.toInt(), insideCompliantWindow
    )
    logger.info("Using a next sync interval of $nextSyncInterval")
    return nextSyncInterval
  }
}
