/*
 * Query ID version with a predefined V1 of "1.0" and Version wrapping any unchecked string,
 * including null.
 */
package com.amazon.wellness.connectivity.fitnessData

sealed class StoredProcedureQueryIdVersion(
    open val version: String?
) {
    object V1 : StoredProcedureQueryIdVersion("1.0")
    data class Version (
        override val version: String?
    ) : StoredProcedureQueryIdVersion(version)
}
