package com.amazon.wellness.connectivity.fitnessData

/**
 * Protobuf query ID version.
 *
 * The value must be different from [Auto], which is a reserved string.
 */
sealed class ProtobufQueryIdVersion(
    open val version: String?
) {
    /**
     * This string is a reserved string.
     * It is not meant to be sent directly, so it is kept internal.
     */
    internal object Auto : ProtobufQueryIdVersion("Auto")
    /**
     * Caller-supplied version; the reserved `Auto` value is rejected, null is allowed.
     */
    data class Version (
        override val version: String?
    ) : ProtobufQueryIdVersion(version) {
        init {
            // A version of "Auto" throws IllegalArgumentException, so only the internal Auto
            // object carries it.
            require(version != Auto.version) {
                "Non-Auto Protobuf ID version cannot have a value of `Auto`"
            }
        }
    }
}
