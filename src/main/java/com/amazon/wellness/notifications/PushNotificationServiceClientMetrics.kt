/*
 * Constant metric method names for the register call, response deserialization and request
 * building, plus an event name for updating an existing endpoint.
 */
package com.amazon.wellness.notifications

internal object PushNotificationServiceClientMetrics {
    internal object MethodName {
        internal const val REGISTER_SERVICE_CALL = "RegisterServiceCall"
        internal const val DESERIALIZE_RESPONSE_BODY = "DeserializeResponseBody"
        internal const val BUILD_REGISTER_REQUEST = "BuildRegisterRequest"
    }

    internal object Event {
        internal const val EXISTING_ENDPOINT_UPDATE = "ExistingEndpointUpdate"
    }
}
