/*
 * Maps event kinds to their wire strings. fromValue matches case exactly and throws
 * IllegalArgumentException for any other string.
 */
package com.amazon.wellness.slac

enum class ActivityWorkoutSessionEventType(val value: String) {
    Create("Create"),
    Update("Update");

    companion object {
        fun fromValue(value: String) = when (value) {
            "Create" -> Create
            "Update" -> Update
            else     -> throw IllegalArgumentException()
        }
    }
}
