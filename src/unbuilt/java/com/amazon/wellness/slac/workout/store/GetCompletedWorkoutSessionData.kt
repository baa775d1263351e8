/*
 * Loads workout sessions for a given last update state on the IO dispatcher. Each cursor row is
 * mapped through asWorkoutData, the count is recorded as RecordCount, and the rows are returned as
 * a list inside a ReadResult.
 */
package com.amazon.wellness.slac.workout.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.slac.workout.store.WorkoutSessionDataStore.ReadResult
import com.amazon.wellness.slac.workout.store.WorkoutSessionDetails.LastUpdateState
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

/**
 * @see [SQLiteWorkoutSessionDataStore.getCompletedWorkoutsByLastUpdateState]
 */
private suspend fun SQLiteWorkoutSessionDataStore.getCompletedWorkoutSessionData(
  metricEvent: MetricEvent,
  lastUpdateState: LastUpdateState
): ReadResult = withContext(IO) {
  // The enum's name string is the argument matched against the stored update state.
  val queryWithArgs =
    WorkoutDataStoreSQLiteContract.Queries.getCompletedWorkoutSessionDataByLastUpdateState(
      lastUpdateState.name
    )
  // use closes the cursor even if mapping a row throws.
  val completedWorkoutSessionDataDetails = sqliteHelper.readableDatabase
    .rawQuery(queryWithArgs.sql, queryWithArgs.selectionArgs)
    .use { cursor ->
      mutableSetOf<WorkoutSessionDetails>().apply {
        // moveToFirst returns false on an empty result, which leaves the set empty and records a
        // count of zero.
        if (cursor.moveToFirst()) {
          add(cursor.asWorkoutData())
          while (cursor.moveToNext()) {
            add(cursor.asWorkoutData())
          }
        }
      }
    }

  // Rows that map to equal values are kept once in the set, so this count can be lower than the
  // number of rows read.
  metricEvent.addCounter("RecordCount", completedWorkoutSessionDataDetails.size.toDouble())

  logger.info(
    "${completedWorkoutSessionDataDetails.size} workout data points retrieved for " +
      "lastUpdateState: ${lastUpdateState.name}, and session end time is not null"
  )

  // mutableSetOf keeps insertion order, so the list follows the cursor's row order.
  ReadResult(
    workoutSessions = completedWorkoutSessionDataDetails.toList()
  )
}
