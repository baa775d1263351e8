/*
 * Turns a React Native notification props map into a scheduled time and a NotificationData. Both
 * public functions run their reads inside rethrowAsIllegalArgumentException, so callers only see
 * IllegalArgumentException, whatever the cause. extractNotificationData reads title, body and id
 * itself. It hands the optional nested "notificationInfo" map to two helpers: extractDeepLink,
 * which rejects a malformed map, and extractNotificationMetadata, which falls back to null. All
 * keys are the file-private constants below.
 */
package com.amazon.wellness.platform.notifications

import com.facebook.react.bridge.ReadableMap

/**
 * Conversion between react-native-notifications internal models and wellness notifications'
 *
 */
object ReactNativeNotificationsTranslator {

    /**
     * Extract schedule time from the notif props.
     *
     * @throws IllegalArgumentException if schedule time is missing
     */
    fun extractScheduledTime(
        reactNotificationProps: ReadableMap
    ): Long = rethrowAsIllegalArgumentException {
        // A null string gives the "Missing schedule time!" error. Text such as "1500" parses to
        // 1500L, while "abc" makes toLong throw NumberFormatException, which passes through
        // unchanged because it is an IllegalArgumentException.
        reactNotificationProps.getString(NOTIFICATION_PROPS_SCHEDULED_TIME_KEY)?.toLong()
            ?: throw IllegalArgumentException("Missing schedule time!")
    }

    /**
     * Extract deep link, title, body and validate notification type from the notification props
     *
     * @throws IllegalArgumentException if any of the required field is missing or has an invalid value
     */
    fun extractNotificationData(
        reactNotificationProps: ReadableMap
    ): NotificationData = rethrowAsIllegalArgumentException {
        // Arguments are evaluated in order, so a malformed notificationInfo fails before title,
        // body or id are checked. The id must parse with toInt: "42" gives 42, while "4.2" or
        // "3000000000" (above Int range) throws NumberFormatException. The channel is always
        // Default, whatever the props hold.
        NotificationData(
            deepLinkingUri = reactNotificationProps.extractDeepLink(),
            title = reactNotificationProps.getString(NOTIFICATION_PROPS_TITLE_KEY) ?: throw IllegalArgumentException("Missing title!"),
            body = reactNotificationProps.getString(NOTIFICATION_PROPS_BODY_KEY) ?: throw IllegalArgumentException("Missing body!"),
            id = reactNotificationProps.getString(NOTIFICATION_PROPS_ID_KEY)?.toInt() ?: throw IllegalArgumentException("Missing id!"),
            notificationChannel =  AxleNotificationChannel.Default,
            metadata = reactNotificationProps.extractNotificationMetadata()
        )
    }

    /**
     * Extracts the deep link from wellness notifications. Returns null when there is no notification info.
     *
     * @throws IllegalArgumentException if [ReadableMap] schema was not expected
     */
    private fun ReadableMap.extractDeepLink(): String? {
        // A missing notificationInfo makes the deep link optional: null is returned and no error
        // is raised.
        val notificationInfo =
            (if (!hasKey(NOTIFICATION_INFO_KEY)) null else getMap(NOTIFICATION_INFO_KEY))
                ?: return null
        // Once notificationInfo is present, both payload and type must exist, even if the payload
        // is never read.
        if (!notificationInfo.hasKey(NOTIFICATION_INFO_KEY_PAYLOAD) || !notificationInfo.hasKey(
                NOTIFICATION_INFO_KEY_TYPE
            )
        ) {
            throw IllegalArgumentException("notificationInfo missing payload or type")
        }
        val notificationType = notificationInfo.getString(NOTIFICATION_INFO_KEY_TYPE)
        // Only the exact, case-sensitive "deeplinking" type is accepted; a type of "url" or
        // "DeepLinking" throws.
        if (notificationType != NOTIFICATION_INFO_TYPE_DEEP_LINKING) {
            throw IllegalArgumentException("Unexpected notificationType $notificationType")
        }
        // The payload must be a map that holds a "uri" string, otherwise the whole notification is
        // rejected.
        return notificationInfo.getMap(NOTIFICATION_INFO_KEY_PAYLOAD)
            ?.getString(NOTIFICATION_INFO_PAYLOAD_KEY_URI)
            ?: throw IllegalArgumentException("Deeplink payload malformed")
    }

    /**
     * Extracts the notification metadata from wellness notifications.
     */
    private fun ReadableMap.extractNotificationMetadata(): NotificationMetadata? {
        // Unlike extractDeepLink, a missing notificationInfo or metadata map gives null instead of
        // an error.
        val notificationInfo =
            (if (!hasKey(NOTIFICATION_INFO_KEY)) null else getMap(NOTIFICATION_INFO_KEY))
                ?: return null

        val notificationMetadata =
            (if (!notificationInfo.hasKey(NOTIFICATION_INFO_KEY_METADATA)) null else notificationInfo.getMap(
                NOTIFICATION_INFO_KEY_METADATA))
                ?: return null

        // The first nine fields default to an empty string when their key is absent. The last six
        // stay null, so callers can tell absent from empty only for those six.
        return NotificationMetadata(
            itemName = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_NAME),
            itemType = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_TYPE),
            category = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_CATEGORY),
            subCategory = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_SUBCATEGORY),
            eventAction = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_ACTION),
            campaignId = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_CAMPAIGN_ID),
            messageId = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_MESSAGE_ID),
            recipientId = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_RECIPIENT_ID),
            state = notificationMetadata.getStringOrBlank(NOTIFICATION_METADATA_KEY_STATE),
            reasonCode = notificationMetadata.getStringOrNull(NOTIFICATION_METADATA_KEY_REASON_CODE),
            reasonMessage = notificationMetadata.getStringOrNull(NOTIFICATION_METADATA_KEY_REASON_MESSAGE),
            contentId = notificationMetadata.getStringOrNull(NOTIFICATION_METADATA_KEY_CONTENT_ID),
            contentVersionId = notificationMetadata.getStringOrNull(NOTIFICATION_METADATA_KEY_CONTENT_VERSION_ID),
            contentType = notificationMetadata.getStringOrNull(NOTIFICATION_METADATA_KEY_CONTENT_TYPE),
            domainName = notificationMetadata.getStringOrNull(NOTIFICATION_METADATA_KEY_DOMAIN)
        )
    }

    /**
     * A key that is present but holds null also maps to "", so the result is never null.
     */
    private fun ReadableMap.getStringOrBlank(key: String) = if (hasKey(key)) getString(key) ?: "" else ""

    private fun ReadableMap.getStringOrNull(key: String) = if (hasKey(key)) getString(key) else null


    /**
     * IllegalArgumentException and its subclasses are rethrown as they are, keeping their
     * messages. Any other Exception is wrapped with the original as its cause. Throwables that are
     * not Exceptions, such as Errors, escape unwrapped.
     */
    private fun <T> rethrowAsIllegalArgumentException(f: () -> T): T {
        try {
            return f.invoke()
        } catch (ex: IllegalArgumentException) {
            throw ex
        } catch (ex: Exception) {
            throw IllegalArgumentException(ex)
        }
    }
}

/**
 * Keys of the react notification props.
 */
private const val NOTIFICATION_PROPS_ID_KEY = "id"
private const val NOTIFICATION_PROPS_SCHEDULED_TIME_KEY = "scheduledDateTimeEpochMs"
private const val NOTIFICATION_PROPS_TITLE_KEY = "title"
private const val NOTIFICATION_PROPS_BODY_KEY = "body"

/**
 * Keys and values of the notification info map.
 */
private const val NOTIFICATION_INFO_KEY = "notificationInfo"
private const val NOTIFICATION_INFO_KEY_PAYLOAD = "payload"
private const val NOTIFICATION_INFO_KEY_TYPE = "type"
private const val NOTIFICATION_INFO_KEY_METADATA = "metadata"
private const val NOTIFICATION_INFO_PAYLOAD_KEY_URI = "uri"
private const val NOTIFICATION_INFO_TYPE_DEEP_LINKING = "deeplinking"

/**
 * Notification meta data keys
 */
private const val NOTIFICATION_METADATA_KEY_NAME = "itemName"
private const val NOTIFICATION_METADATA_KEY_TYPE = "notificationType"
private const val NOTIFICATION_METADATA_KEY_CATEGORY = "notificationCategory"
private const val NOTIFICATION_METADATA_KEY_SUBCATEGORY = "subCategory"
private const val NOTIFICATION_METADATA_KEY_ACTION = "notificationAction"
private const val NOTIFICATION_METADATA_KEY_CAMPAIGN_ID = "campaignId"
private const val NOTIFICATION_METADATA_KEY_MESSAGE_ID = "messageId"
private const val NOTIFICATION_METADATA_KEY_RECIPIENT_ID = "recipientId"
private const val NOTIFICATION_METADATA_KEY_STATE = "state"
private const val NOTIFICATION_METADATA_KEY_REASON_CODE = "reasonCode"
private const val NOTIFICATION_METADATA_KEY_REASON_MESSAGE = "reasonMessage"
private const val NOTIFICATION_METADATA_KEY_CONTENT_ID = "contentId"
private const val NOTIFICATION_METADATA_KEY_CONTENT_VERSION_ID = "contentVersionId"
private const val NOTIFICATION_METADATA_KEY_CONTENT_TYPE = "contentType"
private const val NOTIFICATION_METADATA_KEY_DOMAIN = "notificationDomain"
