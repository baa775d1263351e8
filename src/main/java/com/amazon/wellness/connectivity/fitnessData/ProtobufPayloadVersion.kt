package com.amazon.wellness.connectivity.fitnessData

/**
 * Protobuf payload version.
 *
 * The value must be different from [Auto], which is a reserved string.
 */
sealed class ProtobufPayloadVersion(
    open val value: String?
) {
    /**
     * This string is a reserved string.
     * It is not meant to be sent directly, so it is kept internal.
     */
    internal object Auto : ProtobufPayloadVersion("Auto")
    /**
     * Public versions must not equal the reserved `Auto` value; null is allowed.
     */
    data class Version (
        override val value: String?
    ) : ProtobufPayloadVersion(value) {
        init {
            // Construction fails with IllegalArgumentException for "Auto", keeping that value
            // reachable only through the internal object.
            require(value != Auto.value) {
                "Non-Auto Protobuf payload version cannot have a value of `Auto`"
            }
        }
    }
}
