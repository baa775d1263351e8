package com.amazon.wellness.connectivity.fitnessData

/**
 * Stored procedure payload version.
 *
 * The value must be different from [Auto], which is a reserved string.
 */
sealed class StoredProcedurePayloadVersion(
    open val value: String?
) {
    /**
     * This string is a reserved string.
     * Internal consumers of the SDK should never need to use this.
     */
    internal object Auto : StoredProcedurePayloadVersion("Auto")
    /**
     * Caller-supplied version; the reserved `Auto` value is rejected, null is allowed.
     */
    data class Version (
        override val value: String?
    ) : StoredProcedurePayloadVersion(value) {
        init {
            // A value of "Auto" throws IllegalArgumentException, so only the internal Auto object
            // carries it.
            require(value != Auto.value) {
                "Non-Auto Protobuf payload version cannot have a value of `Auto`"
            }
        }
    }
}
