/*
 * Deletes the rows of one session from workout_session_data_v1 on the IO dispatcher and records
 * how many were removed as RecordCount.
 */
package com.amazon.wellness.slac.workout.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

private suspend fun SQLiteWorkoutSessionDataStore.deleteWorkoutSessionData(
  metricEvent: MetricEvent,
  sessionId: String
) = withContext(IO) {
  logger.info("Removing workout session data for sessionId: $sessionId")

  val workoutSessionDataDeleteQueryWithArgs = WorkoutDataStoreSQLiteContract.Queries.deleteSessionDataWhereClause(sessionId)
  // The session id travels in selectionArgs rather than in the SQL text. An id with no stored rows
  // deletes nothing and adds a count of zero.
  val numberOfRowsRemoved = sqliteHelper.writableDatabase.delete(
    "workout_session_data_v1",
    workoutSessionDataDeleteQueryWithArgs.sql,
    workoutSessionDataDeleteQueryWithArgs.selectionArgs
  )

  metricEvent.addCounter("RecordCount", numberOfRowsRemoved.toDouble())

  logger.info("Removed $numberOfRowsRemoved rows for workout sessionId: $sessionId")
}
