/*
 * Lists the two kinds of device change, each paired with its serialized string.
 */
package com.amazon.wellness.connectivity

enum class DeviceChangeEventName (val value: kotlin.String) {
    Add("Add"), Remove("Remove");
    companion object {
        
        /**
         * Matches "Add" or "Remove" exactly, case-sensitively; any other string throws an
         * IllegalArgumentException.
         */
        fun fromValue(value: kotlin.String): DeviceChangeEventName = when (value) {
            "Add" -> Add
            "Remove" -> Remove
            else -> throw IllegalArgumentException()
        }
    }
}
