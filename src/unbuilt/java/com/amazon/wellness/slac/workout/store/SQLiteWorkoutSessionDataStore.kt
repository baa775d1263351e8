/*
 * Persists workout session records in one SQLite table, mapping each record to a row and back, and
 * clears every row when the user logs out or a login starts. Every public operation runs through
 * sqliteOpWithMetrics, which moves the database work onto sqliteContext and records one metric
 * event with success, error and time figures. Writes build their column values with
 * getWorkoutDbModelObject, while reads turn each cursor row back into a record with asWorkoutData,
 * checking that every required column exists. Enum fields are stored by name and read back by
 * name, so the two mappings must list the same columns.
 */
package com.amazon.wellness.slac.workout.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import androidx.annotation.VisibleForTesting
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.slac.ActivityLiveWorkoutSessionSubtype
import com.amazon.wellness.slac.ActivityWorkoutSessionOrigin
import java.io.Closeable
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Every collaborator can be passed in, so tests can swap in their own helper, dispatcher, logger
 * or metrics; by default database work runs on Dispatchers.IO and metrics are reported under the
 * service name "WorkoutSessionDataStore.SQLite".
 */
internal class SQLiteWorkoutSessionDataStore(
    context: Context,
    metrics: Metrics,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> ((Context) -> Unit) = defaultLifecycleRegistrationFn,
    private val sqliteContext: CoroutineContext = Dispatchers.IO,
    private val logger: ScopedLog = ScopedLog,
    private val serviceMetrics: ServiceMetrics =
        ServiceMetrics(metrics, "WorkoutSessionDataStore.SQLite"),
    private val sqliteHelper: SQLiteOpenHelper = WorkoutSessionStoreSQLiteHelper(
        context, logger, serviceMetrics.bindMethodName("Database")
    )
) : WorkoutSessionDataStore, LifecycleHandler, Closeable {
    init {
        // The handler is registered once, at construction, and the value returned by the
        // registration function is not kept.
        lifecycleRegistrationFn.invoke(
            context, object : LifecycleHandler {
                override suspend fun onLogout(context: Context) {
                    // Logout and login start both wipe the table, so one account's sessions are
                    // not left on the device for the next.
                    deleteAllData()
                }

                override suspend fun onLoginStart(context: Context) {
                    deleteAllData()
                }
            })
    }

    override suspend fun getWorkoutBySessionId(sessionId: String): WorkoutSessionDataStore.ReadOneResult =
        sqliteOpWithMetrics("GetWorkoutDataBySessionId") {
            // Only the first matching row is used; an empty result yields a ReadOneResult holding
            // null.
            sqliteHelper.readableDatabase.query(
                "workout_session_data_v1", null, "session_id = ?", arrayOf(sessionId), null, null, null
            ).use { cursor ->
                WorkoutSessionDataStore.ReadOneResult(fetchFirst(cursor) { it.asWorkoutData() })
            }
        }

    override suspend fun getWorkoutBySessionState(sessionState: WorkoutSessionDetails.SessionState): WorkoutSessionDataStore.ReadResult =
        sqliteOpWithMetrics("GetWorkoutDataBySessionState") {
            // The state is matched by its enum name, which is the form getWorkoutDbModelObject
            // writes.
            sqliteHelper.readableDatabase.query(
                "workout_session_data_v1", null, "session_state = ?", arrayOf(sessionState.name), null, null, null
            ).use { cursor ->
                WorkoutSessionDataStore.ReadResult(fetchAll(cursor) { it.asWorkoutData() })
            }
        }

    override suspend fun getCompletedWorkoutsByLastUpdateState(lastUpdateState: WorkoutSessionDetails.LastUpdateState): WorkoutSessionDataStore.ReadResult =
        sqliteOpWithMetrics("GetWorkoutDataByLastUpdateState") {
            // Active sessions are excluded whatever their update state: asking for a given
            // lastUpdateState returns only rows in that state whose session_state is anything
            // other than Active.
            sqliteHelper.readableDatabase.query(
                "workout_session_data_v1", null, "last_update_state = ? AND session_state != ?",
                arrayOf(lastUpdateState.name, WorkoutSessionDetails.SessionState.Active.name), null, null, null
            ).use { cursor ->
                WorkoutSessionDataStore.ReadResult(fetchAll(cursor) { it.asWorkoutData() })
            }
        }

    override suspend fun addWorkoutSession(sessionDetails: WorkoutSessionDetails.WorkoutSessionDataDetails) {
        sqliteOpWithMetrics("AddWorkoutDataPoint") {
            // A failing insert, such as one whose key already exists, propagates out of
            // sqliteOpWithMetrics and is counted there under Error.<exception class name>.
            insertWorkoutSessionDataDetails(sessionDetails)
        }
    }

    override suspend fun updateWorkoutSession(sessionDetails: WorkoutSessionDetails.WorkoutSessionDataDetails) {
        sqliteOpWithMetrics("UpdateWorkoutDataPoint") {
            // If no row matches the session id, update changes nothing and no exception is raised.
            updateWorkoutSessionDataDetails(sessionDetails)
        }
    }

    override suspend fun deleteSessionData(sessionId: String) {
        sqliteOpWithMetrics<Unit>("DeleteSessionData") {
            // The id is passed as a bound argument rather than pasted into the SQL text.
            sqliteHelper.writableDatabase.delete("workout_session_data_v1", "session_id = ?", arrayOf(sessionId))
        }
    }

    override suspend fun deleteSessionDataInBatches(sessionIds: Array<String>) {
        sqliteOpWithMetrics<Unit>("DeleteSessionDataInBatches") {
            // One bound placeholder per session id
            val placeholders = sessionIds.joinToString(",") { "?" }
            // For three ids the clause becomes "session_id IN (?,?,?)", and each ? takes the array
            // element at the same position.
            sqliteHelper.writableDatabase.delete(
                "workout_session_data_v1", "session_id IN ($placeholders)", sessionIds
            )
        }
    }

    /**
     * A null where clause removes every row in the table.
     */
    override suspend fun deleteAllData() = sqliteOpWithMetrics<Unit>("DeleteAllData") {
        sqliteHelper.writableDatabase.delete("workout_session_data_v1", null, null)
    }

    /**
     * Closes the helper that owns the database connection; the suspend operations above go through
     * that same helper.
     */
    override fun close() = sqliteHelper.close()

    /**
     * insertWorkoutSessionDataDetails will:
     * 1. Build workoutDbModelObject with PK mapping
     * 2. insert row into SQLite table
     * 3. throw if a row with the PK already exists
     */
    @VisibleForTesting
    @Throws(WorkoutSessionDataStoreException.SessionDataStoreIOException::class)
    internal fun insertWorkoutSessionDataDetails(dataDetails: WorkoutSessionDetails.WorkoutSessionDataDetails) {
        // The shared column mapping leaves out session_id, so the insert path adds it here.
        val workoutDbModelObject = getWorkoutDbModelObject(dataDetails)
        workoutDbModelObject.put(
            "session_id", dataDetails.sessionId
        )
        sqliteHelper.writableDatabase.insertOrThrow(
            "workout_session_data_v1", null, workoutDbModelObject
        )
    }

    /**
     * updateWorkoutSessionDataDetails will:
     * 1. Build where clause and arguments to update session ID
     * 2. Build workoutDbModelObject to be updated
     * 3. update row into SQLite table
     */
    @VisibleForTesting
    @Throws(WorkoutSessionDataStoreException.SessionDataStoreIOException::class)
    internal fun updateWorkoutSessionDataDetails(dataDetails: WorkoutSessionDetails.WorkoutSessionDataDetails) {
        // The where clause and its arguments come from the contract, and session_id is not among
        // the values written, so an update never changes a row's key.
        val selection =
            WorkoutDataStoreSQLiteContract.Queries.updateSessionDataWhereClause(dataDetails.sessionId)
        val workoutDbModelObject = getWorkoutDbModelObject(dataDetails)
        sqliteHelper.writableDatabase.update(
            "workout_session_data_v1", workoutDbModelObject, selection.sql, selection.selectionArgs
        )
    }

    /**
     * Utility methods to aid executing queries and converting [Cursor]
     * into one or many result objects.
     */
    @Throws(WorkoutSessionDataStoreException.InvalidStoreStateException::class)
    private fun <T> fetchAll(
        cursor: Cursor, converter: (Cursor) -> T
    ): Set<T> {
        // A Set is used, so rows that convert to equal objects appear only once in the result.
        val result = mutableSetOf<T>()
        // An empty cursor makes moveToFirst return false, and the result is then an empty set.
        if (cursor.moveToFirst()) {
            result.add(converter(cursor))
            while (cursor.moveToNext()) {
                result.add(converter(cursor))
            }
        }
        return result
    }

    @Throws(WorkoutSessionDataStoreException.InvalidStoreStateException::class)
    private fun <T> fetchFirst(
        cursor: Cursor, converter: (Cursor) -> T
    ): T? {
        // Rows after the first are never read.
        if (cursor.moveToFirst()) {
            return converter(cursor)
        }
        return null
    }

    private suspend fun <T> sqliteOpWithMetrics(
        methodName: String, block: suspend MetricEvent.() -> T
    ): T {
        // Each call creates a new metric event, and the block gets that event as its receiver, so
        // it could add counters of its own.
        val metrics = serviceMetrics.metrics
        val event = metrics.createMetricEvent(
            serviceMetrics.serviceName, methodName
        )
        // The start is taken before the switch to sqliteContext, so the recorded time includes any
        // wait for that dispatcher.
        val startTime = Date().time
        return try {
            val result = withContext(sqliteContext) {
                block.invoke(event)
            }
            // On success SuccessRate is 1.0; averaged over many events it gives the share of calls
            // that succeeded.
            event.addCounter("SuccessRate", 1.0)
            result
        } catch (e: Throwable) {
            // For a thrown SQLiteConstraintException this adds SuccessRate 0.0,
            // Error.SQLiteConstraintException 1.0 and SuccessRate.Error.SQLiteConstraintException
            // 1.0, and then rethrows the same exception to the caller.
            val errorMetricName = "Error.${e.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(errorMetricName, 1.0)
            event.addCounter("SuccessRate.$errorMetricName", 1.0)
            throw e
        } finally {
            // The nested finally makes recordMetric run even if addTimer itself throws, so the
            // event is still sent.
            try {
                event.addTimer(
                    "Time", Date().time - startTime
                )
            } finally {
                // This runs on success and on failure, so each call records exactly one event.
                metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * Conversion methods with error handling for required columns
     * to go from [Cursor] to [WorkoutSessionDetails.WorkoutSessionDataDetails]
     * object and vice versa.
     */
    @Throws(WorkoutSessionDataStoreException.InvalidStoreStateException::class)
    private fun <T> Cursor.getOrThrow(
        columnName: String, converter: (cursor: Cursor, columnIndex: Int) -> T
    ): T {
        // Only the column lookup sits inside the try: a missing column becomes
        // InvalidStoreStateException, while exceptions thrown by the converter pass through
        // unchanged.
        val columnIndex = try {
            getColumnIndexOrThrow(columnName)
        } catch (e: IllegalArgumentException) {
            throw WorkoutSessionDataStoreException.InvalidStoreStateException(
                "Required column $columnName is missing from workout_session_data_v1 SQLite table",
                cause = e
            )
        }
        // If the converter fails, for example when valueOf meets an unknown enum name, that
        // exception is not wrapped.
        return converter(this, columnIndex)
    }

    /**
     * Reads the row the cursor currently points at; callers must have moved the cursor onto a row
     * first, as fetchAll and fetchFirst do.
     */
    @VisibleForTesting
    @Throws(WorkoutSessionDataStoreException.InvalidStoreStateException::class)
    internal fun Cursor.asWorkoutData(): WorkoutSessionDetails {
        val sessionId = getOrThrow(
            columnName = "session_id",
        ) { cursor, columnIndex ->
            cursor.getString(columnIndex)
        }
        val startTimeMilliseconds = getOrThrow(
            columnName = "start_time_milliseconds",
        ) { cursor, columnIndex ->
            cursor.getLong(columnIndex)
        }
        val endTimeMilliseconds = getOrThrow(
            columnName = "end_time_milliseconds",
        ) { cursor, columnIndex ->
            cursor.getLong(columnIndex)
        }
        val pauseTimesUtc = getOrThrow(
            columnName = "pause_times_utc",
        ) { cursor, columnIndex ->
            cursor.getString(columnIndex)
        }
        // The stored text must exactly match a constant name written by getWorkoutDbModelObject;
        // any other value makes valueOf throw IllegalArgumentException.
        val activitySubtype = getOrThrow(
            columnName = "activity_subtype",
        ) { cursor, columnIndex ->
            ActivityLiveWorkoutSessionSubtype.valueOf(cursor.getString(columnIndex))
        }
        val activitySessionOrigin = getOrThrow(
            columnName = "activity_session_origin",
        ) { cursor, columnIndex ->
            ActivityWorkoutSessionOrigin.valueOf(cursor.getString(columnIndex))
        }
        val workflowType = getOrThrow(
            columnName = "workflow_type",
        ) { cursor, columnIndex ->
            WorkoutSessionDetails.WorkflowType.valueOf(cursor.getString(columnIndex))
        }
        val capabilities = getOrThrow(
            columnName = "capabilities",
        ) { cursor, columnIndex ->
            cursor.getString(columnIndex)
        }
        val sessionState = getOrThrow(
            columnName = "session_state",
        ) { cursor, columnIndex ->
            WorkoutSessionDetails.SessionState.valueOf(cursor.getString(columnIndex))
        }
        val syncMinuteFreq = getOrThrow(
            columnName = "sync_minute_frequency",
        ) { cursor, columnIndex ->
            cursor.getInt(columnIndex)
        }
        val versionSequenceNumber = getOrThrow(
            columnName = "version_sequence_number"
        ) { cursor, columnIndex ->
            cursor.getString(columnIndex)
        }
        val timeshiftVersionId = getOrThrow(
            columnName = "timeshift_version_id"
        ) { cursor, columnIndex ->
            cursor.getString(columnIndex)
        }
        val contentId = getOrThrow(
            columnName = "content_id"
        ) { cursor, columnIndex ->
            cursor.getString(columnIndex)
        }
        val pauseStartTimeMilliseconds = getOrThrow(
            columnName = "pause_start_time_milliseconds"
        ) { cursor, columnIndex ->
            cursor.getLong(columnIndex)
        }
        val lastSyncTimeMilliseconds = getOrThrow(
            columnName = "last_sync_time_milliseconds",
        ) { cursor, columnIndex ->
            cursor.getLong(columnIndex)
        }
        val lastSyncState = getOrThrow(
            columnName = "last_sync_state",
        ) { cursor, columnIndex ->
            WorkoutSessionDetails.LastSyncState.valueOf(cursor.getString(columnIndex))
        }
        val lastUpdateTimeMilliseconds = getOrThrow(
            columnName = "last_update_time_milliseconds",
        ) { cursor, columnIndex ->
            cursor.getLong(columnIndex)
        }
        val lastUpdateState = getOrThrow(
            columnName = "last_update_state",
        ) { cursor, columnIndex ->
            WorkoutSessionDetails.LastUpdateState.valueOf(cursor.getString(columnIndex))
        }
        // The column record_version, which getWorkoutDbModelObject writes, is not read back into
        // the record.
        return WorkoutSessionDetails.WorkoutSessionDataDetails(
            sessionId = sessionId,
            startTimeMilliseconds = startTimeMilliseconds,
            endTimeMilliseconds = endTimeMilliseconds,
            pauseTimesUtc = pauseTimesUtc,
            activitySubtype = activitySubtype,
            activitySessionOrigin = activitySessionOrigin,
            workflowType = workflowType,
            capabilities = capabilities,
            sessionState = sessionState,
            syncMinuteFreq = syncMinuteFreq,
            versionSequenceNumber = versionSequenceNumber,
            timeshiftVersionId = timeshiftVersionId,
            contentId = contentId,
            pauseStartTimeMilliseconds = pauseStartTimeMilliseconds,
            lastSyncTimeMilliseconds = lastSyncTimeMilliseconds,
            lastSyncState = lastSyncState,
            lastUpdateTimeMilliseconds = lastUpdateTimeMilliseconds,
            lastUpdateState = lastUpdateState
        )
    }

    /**
     * Insert and update share this mapping, so a column added here is written by both paths and
     * must also be read in asWorkoutData to survive a round trip.
     */
    private fun getWorkoutDbModelObject(dataDetails: WorkoutSessionDetails.WorkoutSessionDataDetails): ContentValues {
        val workoutDbModelObject = ContentValues()
        // Every write sets record_version to 1, including updates to existing rows.
        workoutDbModelObject.put(
            "record_version", 1
        )
        workoutDbModelObject.put(
            "start_time_milliseconds", dataDetails.startTimeMilliseconds
        )
        workoutDbModelObject.put(
            "end_time_milliseconds", dataDetails.endTimeMilliseconds
        )
        workoutDbModelObject.put(
            "pause_times_utc", dataDetails.pauseTimesUtc
        )
        // Enums are stored by name, not by ordinal, so reordering constants keeps stored rows
        // readable, while renaming a constant breaks reads of rows already stored.
        workoutDbModelObject.put(
            "activity_subtype", dataDetails.activitySubtype.name
        )
        workoutDbModelObject.put(
            "activity_session_origin", dataDetails.activitySessionOrigin.name
        )
        workoutDbModelObject.put(
            "workflow_type", dataDetails.workflowType.name
        )
        workoutDbModelObject.put(
            "capabilities", dataDetails.capabilities
        )
        workoutDbModelObject.put(
            "session_state", dataDetails.sessionState.name
        )
        workoutDbModelObject.put(
            "sync_minute_frequency", dataDetails.syncMinuteFreq
        )
        workoutDbModelObject.put(
            "version_sequence_number", dataDetails.versionSequenceNumber
        )
        workoutDbModelObject.put(
            "timeshift_version_id", dataDetails.timeshiftVersionId
        )
        workoutDbModelObject.put(
            "content_id", dataDetails.contentId
        )
        workoutDbModelObject.put(
            "pause_start_time_milliseconds", dataDetails.pauseStartTimeMilliseconds
        )
        workoutDbModelObject.put(
            "last_sync_time_milliseconds", dataDetails.lastSyncTimeMilliseconds
        )
        workoutDbModelObject.put(
            "last_sync_state", dataDetails.lastSyncState.name
        )
        workoutDbModelObject.put(
            "last_update_time_milliseconds", dataDetails.lastUpdateTimeMilliseconds
        )
        workoutDbModelObject.put(
            "last_update_state", dataDetails.lastUpdateState.name
        )
        return workoutDbModelObject
    }
}
