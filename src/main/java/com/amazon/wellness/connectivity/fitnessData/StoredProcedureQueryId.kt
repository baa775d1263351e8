/*
 * Query ID with a predefined SyncSchedule value and Other wrapping any string, including null.
 */
package com.amazon.wellness.connectivity.fitnessData

sealed class StoredProcedureQueryId(open val value: String?) {
    object SyncSchedule: StoredProcedureQueryId("SyncSchedule")
    data class Other (override val value: String?) : StoredProcedureQueryId(value)
}
