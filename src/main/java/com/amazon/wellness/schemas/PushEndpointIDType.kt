package com.amazon.wellness.schemas

/**
 * An Enum which reflects the type of endpoint id.
 * HpnsID - Corresponds to 'endpointID' in this datatype.
 */
enum class PushEndpointIDType(val value: String) {
    /**
     * The wire string in value must stay identical to the literal matched in fromValue, or round
     * trips fail.
     */
    HpnsID("HPNS_ID"),
    ;

    companion object {
        /**
         * Matching is exact and case sensitive; any other string throws IllegalArgumentException
         * with no message.
         */
        fun fromValue(value: String): PushEndpointIDType =
            when (value) {
                "HPNS_ID" -> HpnsID
                else -> throw IllegalArgumentException()
            }
    }
}
