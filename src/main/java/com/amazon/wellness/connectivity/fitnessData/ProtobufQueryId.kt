package com.amazon.wellness.connectivity.fitnessData

/**
 * Protobuf query ID.
 *
 * The value must be different from [All], which is a reserved string
 * that cannot be used on payloads.
 */
sealed class ProtobufQueryId(
    open val value: String?
) {
    /**
     * This string is a reserved string.
     * It is not meant to be sent directly, so it is kept internal.
     */
    internal object All: ProtobufQueryId("All")
    /**
     * Caller-supplied query ID; the reserved `All` value is rejected, null is allowed.
     */
    data class Other (
        override val value: String?
    ) : ProtobufQueryId(value) {
        init {
            // A value of "All" throws IllegalArgumentException, so only the internal All object
            // carries it.
            require(value != All.value) {
                "Non-All ProtobufQueryId payload cannot have a value of `All`"
            }
        }
    }
}
