package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * An object representing a resolved push notification.
 */
data class ResolvedNotification(
    /**
     * The epoch timestamp at which the notification was created.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val createdEpochTimestamp: Long,

    /**
     * The idempotency id of the notification, serialized as 'idempotencyId'.
     */
    @field:JsonProperty(value = "idempotencyId", required = true)
    @get:JsonProperty(value = "idempotencyId", required = true)
    val idempotencyID: String,

    /**
     * Optional notification specific content.
     */
    val notificationContentData: NotificationContentData? = null,

    /**
     * The metadata associated with the notification.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val notificationMetadata: NotificationMetadata
) {
    /**
     * notificationContentData has no JsonProperty annotation, so it keeps its Kotlin name on the
     * wire and may be omitted, leaving null; the other three fields are required.
     * createdEpochTimestamp is a Long, so values beyond the 32-bit range, such as millisecond
     * timestamps near 1.7e12, still fit. fromJson and toJson share mapper for consistent
     * mapping.
     */
    companion object {
        /**
         * Converts a Json string to a ResolvedNotification.
         *
         * @param json   The json representation of the ResolvedNotification.
         * @return                  the constructed object.
         */
        fun fromJson(json: String): ResolvedNotification =
            mapper.readValue(json, object : TypeReference<ResolvedNotification>() {})
    }

    /**
     * Serialized the object to Json.
     *
     * @return a string containing the object encoded as JSON.
     */
    fun toJson(): String = mapper.writeValueAsString(this)
}
