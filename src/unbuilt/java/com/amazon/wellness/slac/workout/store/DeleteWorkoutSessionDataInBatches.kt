/*
 * Runs each deleteSessionData call inside one transaction on the writable database. The deletes
 * are committed only if every one of them finishes.
 */
package com.amazon.wellness.slac.workout.store

import android.database.SQLException
import com.amazon.wellness.slac.workout.store.WorkoutSessionDataStoreException.SessionDataStoreIOException
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

/**
 * Deletes the data of all given sessions inside a single transaction.
 */
private suspend fun SQLiteWorkoutSessionDataStore.deleteWorkoutSessionDataInBatches(sessionIds: Array<String>) = withContext(IO) {
  logger.info("Removing workout session data in batches")

  val db = sqliteHelper.writableDatabase

  db.beginTransaction()

  try {
    sessionIds.forEach { sessionId ->
      deleteSessionData(sessionId)
    }
    // This is reached only if no delete threw. Without it, endTransaction rolls back every delete.
    db.setTransactionSuccessful()
    // The logged figure is the number of ids passed in, not the number of rows deleted.
    logger.info("${sessionIds.size} records were removed")
  } catch (sqlException: SQLException) {
    logger.error("Error deleting workout session data, error: ${sqlException.message}")
    // The finally block still runs endTransaction without a success mark, so deletes made before
    // the failure are discarded.
    throw SessionDataStoreIOException("Error deleting workout session data because", sqlException)
  } finally {
    db.endTransaction()
  }
}
