package com.amazon.wellness.connectivity.fitnessData

/**
 * A data class that includes information about the different states of user interactions with the UI.
 *
 * @param type A string value that indicates what interaction between the user and the UI just occurred.
 * @param timestamp Timestamp of when the interaction occurred.
 */
data class UserInteraction(
    val type: String?,
    val timestamp: Long
) {
    companion object {
        /**
         * Key names for a serialized interaction; the timestamp key carries the "Millis" unit,
         * unlike the property name.
         */
        const val TYPE: String = "type"
        const val TIMESTAMP: String = "timestampMillis"
    }
}
