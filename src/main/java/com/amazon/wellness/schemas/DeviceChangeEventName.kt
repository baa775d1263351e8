package com.amazon.wellness.schemas

/**
 * Name of the change event. Enum - Add or Remove.
 */
enum class DeviceChangeEventName(val value: String) {
    Add("Add"),
    Remove("Remove");

    companion object {
        /**
         * Matching is exact and case-sensitive; "add" or an empty string throws
         * IllegalArgumentException.
         */
        fun fromValue(value: String) = when (value) {
            "Add" -> Add
            "Remove" -> Remove
            else -> throw IllegalArgumentException()
        }
    }
}
