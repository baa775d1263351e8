package com.amazon.wellness.connectivity.deviceinfo

/**
 * Defines the names used when reporting metrics or analytics for user notification events.
 */
internal object NotificationMetrics {

    /**
     * Every notification analytics event is reported under this one name; the attributes below
     * tell the events apart.
     */
    const val ANALYTICS_EVENT_NAME = "notification_event"

    /**
     * Keys of the analytics event; each is paired with a value from AttributeValues.
     */
    object Attributes {
        const val NOTIFICATION_TYPE = "notificationType"
        const val NOTIFICATION_ACTION = "notificationAction"
        const val NOTIFICATION_DOMAIN = "notificationDomain"
        const val NOTIFICATION_CATEGORY = "notificationCategory"
    }

    /**
     * Fixed values sent with each event; changing one splits reports between old and new
     * spellings.
     */
    object AttributeValues {
        const val CATEGORY = "attention-required"
        const val SYSTEM_NOTIFICATION_TYPE = "SYSTEM"
        const val INSTANT_ACTION = "INSTANT_SENT"
        const val ANALYTICS_DOMAIN = "Platform"
    }

    object Methods {
        const val NOTIFY_USER = "MaybeNotifyUser"
    }

    /**
     * Counter names; the first four back the Outcome values, so renaming one changes what each
     * outcome reports.
     */
    object Counters {
        const val EMITTED = "Emitted"
        const val NO_OP = "NothingToDo"
        const val NO_NOTIFICATION_MANAGER = "NotificationManagerAbsent"
        const val FAILED = "Failed"
        const val ERROR = "Error"
        const val UNKNOWN_ERROR = "Unknown"
    }

    /**
     * Latency metrics defined for user notification.
     */
    object Latency {

        /**
         * Time taken to notify the user
         * of a change in the set of devices that are no longer
         * found in the province and need attention.
         */
        const val USER_NOTIFICATION_LATENCY = "ExclusionToNotifyLatency"
    }

    /**
     * Metadata keys used for notification metadata.
     */
    object Metadata {
        /**
         * Trace id used for the notification process.
         */
        const val TRACE_ID = "TraceId"

        /**
         * Error reason used when reporting a notification error.
         */
        const val ERROR_REASON = "ErrorReason"
    }
}
