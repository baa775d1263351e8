/*
 * Defines the SQLite schema for the workout session store: the database file name and version, the
 * single session table with its column names, the statement that creates that table, and the
 * parameterized statements used against it. Each query builder pairs a private SQL constant with
 * an array of arguments and returns them together as a SqlQueryWithSelection, with one argument
 * for each ? placeholder, in placeholder order. The session_id column is UNIQUE, so any lookup,
 * update or delete by session id matches at most one row.
 */
package com.amazon.wellness.slac.workout.store

import android.provider.BaseColumns

internal object WorkoutDataStoreSQLiteContract {

    /**
     * Workout Store database and its version number.
     */
    const val DB_NAME = "WorkoutSessionDataStore.db"
    /**
     * The version stays at 1 alongside the _v1 table name; the create query uses IF NOT EXISTS, so
     * running it against an existing table with different columns leaves that table unchanged.
     */
    const val VERSION = 1

    /**
     * Table for workout session data.
     */
    object WorkoutSessionData {
        /** Table for workout session data */
        const val TABLE_NAME_V1 = "workout_session_data_v1"

        /** Individual columns */
        object Columns : android.provider.BaseColumns {
            /**
             * Resolves to the platform's "_id" column, the AUTOINCREMENT primary key; the ORDER BY
             * _id clauses below spell that name literally, so they rely on this alias.
             */
            const val COLUMN_ID = BaseColumns._ID
            const val COLUMN_NAME_RECORD_VERSION = "record_version"
            /**
             * Declared UNIQUE in the create query, so inserting a second row with the same session
             * id violates the constraint rather than adding a duplicate.
             */
            const val COLUMN_NAME_SESSION_ID = "session_id"
            const val COLUMN_NAME_START_TIME_MILLISECONDS = "start_time_milliseconds"
            const val COLUMN_NAME_END_TIME_MILLISECONDS = "end_time_milliseconds"
            const val COLUMN_NAME_PAUSE_TIMES_UTC = "pause_times_utc"
            const val COLUMN_NAME_ACTIVITY_SUBTYPE = "activity_subtype"
            const val COLUMN_NAME_ACTIVITY_SESSION_ORIGIN = "activity_session_origin"
            const val COLUMN_NAME_WORKFLOW_TYPE = "workflow_type"
            const val COLUMN_NAME_CAPABILITIES = "capabilities"
            /**
             * The completed-session query compares this column with
             * WorkoutSessionDetails.SessionState.Active.name, so the Active filter only matches
             * when rows store the enum constant's name.
             */
            const val COLUMN_NAME_SESSION_STATE = "session_state"
            const val COLUMN_NAME_SYNC_MINUTE_FREQUENCY = "sync_minute_frequency"
            const val COLUMN_NAME_WORKOUT_VERSION_SEQUENCE_NUMBER = "version_sequence_number"
            const val COLUMN_NAME_TIMESHIFT_VERSION_ID = "timeshift_version_id"
            const val COLUMN_NAME_CONTENT_ID = "content_id"
            const val COLUMN_NAME_PAUSE_START_TIME_MILLISECONDS = "pause_start_time_milliseconds"
            const val COLUMN_NAME_LAST_SYNC_TIME_MILLISECONDS = "last_sync_time_milliseconds"
            const val COLUMN_NAME_LAST_SYNC_STATE = "last_sync_state"
            const val COLUMN_NAME_LAST_UPDATE_TIME_MILLISECONDS = "last_update_time_milliseconds"
            const val COLUMN_NAME_LAST_UPDATE_STATE = "last_update_state"
        }

        object Values {
            /**
             * The record_version column is NOT NULL, so every insert must supply a value such as
             * this one.
             */
            const val RECORD_VERSION_V1 = 1
        }
    }

    /**
     * SQLite queries.
     */
    object Queries {
        /**
         * IF NOT EXISTS makes repeated execution a no-op once the table exists; the tabs and
         * newlines inside the raw string are ignored by SQLite.
         */
        const val CREATE_WORKOUT_SESSION_DATA_TABLE_QUERY =
            """
	             CREATE TABLE IF NOT EXISTS ${WorkoutSessionData.TABLE_NAME_V1} (
                     ${WorkoutSessionData.Columns.COLUMN_ID} INTEGER PRIMARY KEY AUTOINCREMENT,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_RECORD_VERSION} INTEGER NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_ID} TEXT NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_START_TIME_MILLISECONDS} INTEGER NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_END_TIME_MILLISECONDS} INTEGER,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_PAUSE_TIMES_UTC} TEXT,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_ACTIVITY_SUBTYPE} TEXT NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_ACTIVITY_SESSION_ORIGIN} TEXT NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_WORKFLOW_TYPE} TEXT NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_CAPABILITIES} TEXT,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_STATE} TEXT NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_SYNC_MINUTE_FREQUENCY} INTEGER,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_WORKOUT_VERSION_SEQUENCE_NUMBER} TEXT NOT NULL,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_TIMESHIFT_VERSION_ID} TEXT,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_CONTENT_ID} TEXT,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_PAUSE_START_TIME_MILLISECONDS} INTEGER,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_LAST_SYNC_TIME_MILLISECONDS} INTEGER,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_LAST_SYNC_STATE} TEXT,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_LAST_UPDATE_TIME_MILLISECONDS} INTEGER,
                     ${WorkoutSessionData.Columns.COLUMN_NAME_LAST_UPDATE_STATE} TEXT,
                     UNIQUE(
                        ${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_ID}
                     )
	             )
	         """

        /**
         * Kept private so callers can only get it through getSessionDataBySessionId, which always
         * supplies the one argument the single ? needs.
         */
        private const val GET_WORKOUT_SESSION_DATA_BY_SESSION_ID_QUERY =
            """
	             SELECT *
	                 FROM ${WorkoutSessionData.TABLE_NAME_V1}
	                 WHERE ${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_ID} = ?
	         """

        /** Returns the query selecting the workout session specified by its session ID. */
        fun getSessionDataBySessionId(sessionId: String): SqlQueryWithSelection {
            // The id is bound as an argument rather than spliced into the SQL, so quotes in an id
            // need no escaping; because session_id is UNIQUE, the result holds zero or one row.
            return SqlQueryWithSelection(
                GET_WORKOUT_SESSION_DATA_BY_SESSION_ID_QUERY,
                arrayOf(sessionId)
            )
        }

        /**
         * AUTOINCREMENT keeps _id increasing, so ORDER BY _id ASC returns matching sessions oldest
         * insert first.
         */
        private const val GET_WORKOUT_SESSION_DATA_BY_SESSION_STATE_QUERY =
            """
	             SELECT *
	                 FROM ${WorkoutSessionData.TABLE_NAME_V1}
	                 WHERE ${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_STATE} = ?
                     ORDER BY _id ASC
            """

        /**
         * Returns the query selecting the workout session data with the given state.
         */
        fun getSessionDataBySessionState(sessionState: String): SqlQueryWithSelection {
            // The state string must match the stored text exactly; SQLite's = on TEXT is
            // case-sensitive by default, so "active" does not match "Active".
            return SqlQueryWithSelection(
                GET_WORKOUT_SESSION_DATA_BY_SESSION_STATE_QUERY,
                arrayOf(sessionState)
            )
        }

        /**
         * Only rows with an end time and a session state other than Active count as completed;
         * sessions still in progress are left out even when their last update state matches.
         * Ordering by _id returns rows in insertion order.
         */
        private const val GET_WORKOUT_SESSION_DATA_BY_LAST_UPDATE_STATE_QUERY =
            """
	             SELECT *
	                 FROM ${WorkoutSessionData.TABLE_NAME_V1}
	                 WHERE ${WorkoutSessionData.Columns.COLUMN_NAME_LAST_UPDATE_STATE} = ?
                        AND ${WorkoutSessionData.Columns.COLUMN_NAME_END_TIME_MILLISECONDS} IS NOT NULL
                        AND ${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_STATE} != ?
			         ORDER BY _id ASC
            """

        /**
         * Returns the query selecting the completed workout session data with the given
         * last update state.
         */
        fun getCompletedWorkoutSessionDataByLastUpdateState(lastUpdateState: String): SqlQueryWithSelection {
            // Argument order must follow placeholder order: lastUpdateState binds the first ? and
            // Active.name the second. For lastUpdateState "X", a row with last_update_state "X",
            // end time 5000 and state "Active" is excluded, while the same row in any other state
            // is returned.
            return SqlQueryWithSelection(
                GET_WORKOUT_SESSION_DATA_BY_LAST_UPDATE_STATE_QUERY,
                arrayOf(lastUpdateState, WorkoutSessionDetails.SessionState.Active.name)
            )
        }

        /**
         * Holds only the condition, without the WHERE keyword, for update calls that take the
         * clause and its arguments separately.
         */
        private const val UPDATE_SESSION_DATA_WHERE_CLAUSE =
            "${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_ID} = ?"

        /** Returns the update WHERE clause set for the workout session data table. */
        fun updateSessionDataWhereClause(sessionId: String): SqlQueryWithSelection {
            // Binds sessionId to the one placeholder; with the UNIQUE constraint an update through
            // this clause changes at most one row.
            return SqlQueryWithSelection(
                UPDATE_SESSION_DATA_WHERE_CLAUSE,
                arrayOf(sessionId)
            )
        }

        /**
         * Same condition text as the update clause but kept as its own constant, so changing one
         * leaves the other as it is.
         */
        private const val DELETE_SESSION_DATA_WHERE_CLAUSE =
            "${WorkoutSessionData.Columns.COLUMN_NAME_SESSION_ID} = ?"

        /** Returns the delete WHERE clause set for the workout session data table. */
        fun deleteSessionDataWhereClause(sessionId: String): SqlQueryWithSelection {
            // With session_id UNIQUE, a delete using this clause removes zero or one row; an
            // unknown id simply matches nothing.
            return SqlQueryWithSelection(
                DELETE_SESSION_DATA_WHERE_CLAUSE,
                arrayOf(sessionId)
            )
        }
    }
}
