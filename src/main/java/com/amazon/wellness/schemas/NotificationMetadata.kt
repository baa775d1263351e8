package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This is meta data used for publishing notifications.
 * 
 * @param eventData event level information that will be attached to the notification being published,
 * as key value pairs. Ex :
 * "eventData":
 * {
 * "client_request_id": "request-id-001"
 * }
 * 
 * Here the client_request_id is the key and request-id-001 is the value.
 * 
 * 
 * @param notificationDomain Domain of notification, e.g.: INTERVENTION_CX
 * @param overrideOptions optional attribute for notification sender that can be
 * used to control the DND and RND behaviour of a notification
 */
data class NotificationMetadata(
    val eventData: Map<String, Any>? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val notificationDomain: NotificationDomain,
    val overrideOptions: NotificationOverrideOptions? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val schedule: NotificationSchedule
)
