package com.amazon.wellness.notifications

/**
 * Push notification registration details.
 *
 * Note: The timestamp is stored in milliseconds.
 */
data class PushRegistration(
    val endpointId: String?,
    val endpointIdType: String?,
    val timestamp: Long
) {
    /**
     * Storage keys for the fields; TIMESTAMP holds milliseconds, so readers must not treat it as
     * seconds.
     */
    companion object {
        const val ENDPOINT_ID = "endpointId"
        const val ENDPOINT_ID_TYPE = "endpointIdType"
        const val TIMESTAMP = "timestampMillis"
    }
}
