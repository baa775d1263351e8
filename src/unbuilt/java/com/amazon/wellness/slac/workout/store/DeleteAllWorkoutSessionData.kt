/*
 * Clears every row of workout_session_data_v1 on the IO dispatcher and reports the number of
 * deleted rows as RecordCount.
 */
package com.amazon.wellness.slac.workout.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

private suspend fun SQLiteWorkoutSessionDataStore.deleteAllWorkoutSessionData(metricEvent: MetricEvent) =
  withContext(IO) {
    logger.info("Removing all data")

    // Passing "1" as the where clause tells Android's delete to return the real count of removed
    // rows.
    val numberOfRecords = sqliteHelper.writableDatabase.delete(
      "workout_session_data_v1",
      "1",
      emptyArray()
    )

    metricEvent.addCounter("RecordCount", numberOfRecords.toDouble())

    logger.info("Deleted $numberOfRecords rows from the workout_session_data_v1 table.")
  }
