/*
 * Inserts one session's data into the SQLite store on the IO dispatcher. Any SQLException from the
 * insert is logged and rethrown as a SessionDataStoreIOException that keeps the original as its
 * cause.
 */
package com.amazon.wellness.slac.workout.store

import android.database.SQLException
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.slac.workout.store.WorkoutSessionDataStoreException.SessionDataStoreIOException
import com.amazon.wellness.slac.workout.store.WorkoutSessionDetails.WorkoutSessionDataDetails
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

/**
 * @see [SQLiteWorkoutSessionDataStore.addWorkoutSession]
 */
private suspend fun SQLiteWorkoutSessionDataStore.addWorkoutSessionData(
  metricEvent: MetricEvent,
  sessionDetails: WorkoutSessionDataDetails
) = withContext(IO) {
  logger.info("Inserting workout session data for sessionId: ${sessionDetails.sessionId}")

  try {
    // Only SQLException is caught here; any other exception from the insert passes through
    // unchanged.
    insertWorkoutSessionDataDetails(sessionDetails)
  } catch (sqlException: SQLException) {
    logger.error("Unable to insert session data for sessionId:${sessionDetails.sessionId}, error: ${sqlException.message}")
    throw SessionDataStoreIOException(
      "Unable to insert workout session data for sessionId: ${sessionDetails.sessionId} into workout session data store because",
      sqlException
    )
  }

  // This line runs only after the insert has returned without throwing, so a failed insert adds no
  // count.
  metricEvent.addCounter("RecordCount", 1.0)

  logger.info("Inserted 1 workout session data point for workout with sessionId: ${sessionDetails.sessionId}.")
}
