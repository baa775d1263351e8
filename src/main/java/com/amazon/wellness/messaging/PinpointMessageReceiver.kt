package com.amazon.wellness.messaging

import android.app.NotificationManager
import android.content.Context
import com.amazon.wellness.platform.analytics.AxleAnalytics
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.notifications.AxleNotificationChannel
import com.amazon.wellness.platform.notifications.NotificationData
import com.amazon.wellness.platform.notifications.NotificationMetadata
import com.amazon.wellness.platform.notifications.NotificationsHelper
import com.amazon.wellness.platform.notifications.NotificationsShared
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * A [MessageReceiver] implementation designed to receive FCM push notification messages sent by AWS
 * Pinpoint.
 *
 * An instance of this class will parse the incoming FCM messages and extract the following metadata
 * from the incoming message data map:
 *
 *
 * Pinpoint: Contains notification metadata including Journey metadata
 * Journey: Identifiers for the Pinpoint Journey associated with the notification
 * Campaign: Identifiers for the Pinpoint Campaign associated with the notification
 *
 * ---
 *
 * **Silent notifications** are supported by this class, and the value of the custom `pinpoint.notification.silentPush` flag
 * in a RemoteMessage will designate whether that message is a "normal" notification or a silent notification. A message without
 * the flag, or with the flag set to "0", is considered a standard-priority message, while a message with the flag set to "1"
 * will be considered a silent notification. Any other flag value is rejected as a malformed payload.
 *
 * Silent notifications are not displayed by this class, however they still are counted via metrics emitted by this class.
 *
 * ---
 *
 * Analytic events are emitted when a notification has been handed over for display. A check is
 * performed to query the OS to check if notifications are enabled; if they are not, no event is emitted.
 *
 * Events will contain the following attributes:
 *
 * eventName: Always "NOTIFICATION"
 * eventAction: Always "DISPLAY"
 * itemType: Always "PUSH"
 * category: Always "AWS_PINPOINT"
 * subCategory: "CAMPAIGN", "JOURNEY", or "DIRECT_SEND"
 * campaignId: Pinpoint id associated with a Campaign or journey
 * contentId: Pinpoint campaign activity ID for a campaign OR the journeyRunId for a journey
 * messageId: Pinpoint treatment ID for a campaign OR Pinpoint journey activity ID for a journey
 *
 * NOTE: For a [PinpointMetadata.Campaign] notification, the messageId is the Pinpoint treatmentId, but for
 * [PinpointMetadata.Journey] notifications it is the journey activity ID.
 */
internal class PinpointMessageReceiver(
    context: Context,
    private val metrics: ServiceMetrics =
        createServiceMetrics(context, "PinpointMessageReceiver"),
    private val analytics: AxleAnalytics = AxleAnalytics(),
    private val notificationsHelper: Deferred<NotificationsHelper> =
        NotificationsShared.notificationsHelper,
    private val notificationManager: NotificationManager =
        context.getSystemService(NotificationManager::class.java)!!,
) : MessageReceiver {
    override val receiverName: String = TAG

    override suspend fun onReceive(message: RemoteMessage) {
        val pinpointMessage = message.parseAsPinpointMessage()
        AxleLog.debug(TAG, "Parsed Pinpoint message: $pinpointMessage")

        when (pinpointMessage) {
            is PinpointMessage.SilentPush -> {
                AxleLog.info(
                    TAG,
                    "Message is designated as SilentPush from Pinpoint; will not send",
                )

                pinpointMessage.emitMetricsFor()
                return
            }
            is PinpointMessage.UserNotification -> {
                val metadata = pinpointMessage.toNotificationMetadata()
                val notificationHelper = notificationsHelper.await()
                // Messages with the same messageId map to the same id, so a redelivered message
                // replaces its earlier notification instead of adding a new one. Every message
                // without an id shares id 0, so each replaces the last.
                val id = pinpointMessage.sourceMetadata?.id?.hashCode() ?: 0

                notificationHelper.sendNotification(
                    NotificationData(
                        id,
                        pinpointMessage.title,
                        pinpointMessage.body,
                        AxleNotificationChannel.Default,
                        pinpointMessage.deeplink,
                        metadata,
                    ),
                )

                // Analytics are emitted only after sendNotification returns. If sending throws,
                // neither analytics nor the receive metrics are emitted.
                metadata.emitAnalyticsFor()
                pinpointMessage.emitMetricsFor()
            }
            else -> pinpointMessage.emitMetricsFor()
        }
    }

    internal suspend fun NotificationMetadata.emitAnalyticsFor() {
        // The analytic records a display. When the OS blocks notifications nothing is shown, so
        // both the event and the success-rate metric are skipped.
        if (!notificationManager.areNotificationsEnabled()) {
            AxleLog.info(
                TAG,
                "Notifications are disabled - no analytic event will be emitted",
            )

            return
        }

        // The flag is set only after logEventSuspend returns, so the finally block records 0.0
        // when logging throws. The exception still propagates to the caller.
        var success = false
        try {
            val eventName =
                mapOf("eventAction" to NOTIFICATION_ANALYTICS_DISPLAY_ACTION)

            // The + operator gives eventName's value for eventAction if toMap already holds that
            // key.
            val attributes = this.toMap() + eventName
            analytics.logEventSuspend(NOTIFICATION_ANALYTICS_EVENT_NAME, attributes, emptyMap())
            success = true

            AxleLog.debug(
                TAG,
                "Logged analytic for notification display event with eventName attributes $attributes",
            )
        } finally {
            metrics.emitCountMetric(
                ON_RECEIVE,
                if (success) 1.0 else 0.0,
                NOTIFICATION_DISPLAYED_ANALYTIC_SUCCESS_RATE,
            )
        }
    }

    /**
     * Both metrics are emitted for every message, one as 1.0 and one as 0.0. This lets each metric
     * be averaged into a rate across all received messages.
     */
    private fun PinpointMessage.emitMetricsFor() {
        metrics.emitCountMetric(
            ON_RECEIVE,
            if (this is PinpointMessage.SilentPush) 1.0 else 0.0,
            SILENT_PUSH,
        )

        metrics.emitCountMetric(
            ON_RECEIVE,
            if (this is PinpointMessage.UserNotification) 1.0 else 0.0,
            USER_NOTIFICATION,
        )
    }

    private fun RemoteMessage.parseAsPinpointMessage(): PinpointMessage {
        val messageMetadata =
            SourceMetadata(
                id = this.messageId,
                priority = this.priority,
                sentTime = this.sentTime,
                ttl = this.ttl,
                destination = this.to,
                collapseKey = this.collapseKey,
            )

        // Runs before the title/body checks, so a silent push needs neither field. A missing flag
        // gives null, and null == true is false, so the message falls through as a user
        // notification. Any value other than "1" or "0" throws here, before anything is parsed.
        if (this.data[SILENT_PUSH_KEY]?.toBooleanStrict() == true) {
            return PinpointMessage.SilentPush(messageMetadata)
        }

        val title =
            this.data[TITLE_KEY]
                ?: throw MessageReceiverException.MalformedPayload(
                    "Pinpoint message did not contain a title!",
                    this,
                )
        val body =
            this.data[BODY_KEY]
                ?: throw MessageReceiverException.MalformedPayload(
                    "Pinpoint message did not contain a body!",
                    this,
                )
        val deeplink = this.data[DEEPLINK_KEY]
        val metadata = this.data.parsePinpointMetadata()

        return PinpointMessage.UserNotification(title, body, deeplink, metadata, messageMetadata)
    }

    /**
     * Parses the raw incoming message data to build a [PinpointMetadata] object
     * The parse routine will then parse for a journey block or a campaign block and then
     * invoke the appropriate parse-function if a journey or campaign key/value pair was found
     */
    private fun Map<String, String>.parsePinpointMetadata(): PinpointMetadata? {
        // A top-level campaign_id is checked first, so a message carrying both campaign keys and a
        // pinpoint JSON block is always treated as a campaign and the journey block is ignored.
        val result =
            if (this.containsKey(CAMPAIGN_ID_KEY)) {
                // The success-rate metric is emitted only when the campaign branch is taken: 1.0
                // when all three campaign keys are present, 0.0 when the id exists but the
                // activity or treatment id is missing.
                this.parseCampaignMetadata().also { metadata ->
                    metrics.emitCountMetric(
                        ON_RECEIVE,
                        if (metadata != null) 1.0 else 0.0,
                        CAMPAIGN_METADATA_PARSE_SUCCESS_RATE,
                    )
                }
            } else if (this.containsKey(PINPOINT_KEY)) {
                // Throws JSONException if the value is not a valid JSON object. This is not caught
                // here, so onReceive fails without emitting any metrics.
                val pinpointJson = this.parsePinpointJson()

                // isNull is true both for an absent key and for an explicit JSON null, so either
                // one yields null metadata and no journey success-rate metric.
                if (!pinpointJson.isNull(JOURNEY_KEY)) {
                    val journeyMetadata = pinpointJson.getJSONObject(JOURNEY_KEY)

                    journeyMetadata.parseJourneyMetadata().also { metadata ->
                        metrics.emitCountMetric(
                            ON_RECEIVE,
                            if (metadata != null) 1.0 else 0.0,
                            JOURNEY_METADATA_PARSE_SUCCESS_RATE,
                        )
                    }
                } else {
                    null
                }
            } else {
                null
            }

        // Emitted once per parsed user notification: 1.0 when campaign or journey metadata was
        // found, 0.0 for direct sends and for failed parses.
        metrics.emitCountMetric(
            ON_RECEIVE,
            if (result == null) 0.0 else 1.0,
            PINPOINT_METADATA_COUNT,
        )

        return result
    }

    /**
     * Parses and returns a [JSONObject] based on the value associated with the
     * [PINPOINT_KEY] key in a [Map]
     */
    private fun Map<String, String>.parsePinpointJson(): JSONObject {
        // Callers only reach this after containsKey(PINPOINT_KEY), so this throw fires only if the
        // key maps to a null value.
        val rawPinpointData =
            this[PINPOINT_KEY]
                ?: throw MessageReceiverException.MalformedPayload(
                    "Pinpoint metadata is invalid",
                )

        return JSONObject(rawPinpointData)
    }

    /**
     * Parses and returns a [PinpointMetadata.Journey] object based on the
     * journey metadata in a [JSONObject] if it is available
     */
    private fun JSONObject.parseJourneyMetadata(): PinpointMetadata.Journey? {
        // All three ids are required. A partial journey block returns null, so the notification is
        // reported as DIRECT_SEND rather than as a journey.
        if (
            this.isNull(JOURNEY_ID_KEY) ||
            this.isNull(JOURNEY_ACTIVITY_ID) ||
            this.isNull(JOURNEY_RUN_ID)
        ) {
            AxleLog.debug(TAG, "Journey metadata does not have required fields. $this")
            return null
        }
        val journeyId = this.getString(JOURNEY_ID_KEY)
        val journeyActivityId = this.getString(JOURNEY_ACTIVITY_ID)
        val journeyRunId = this.getString(JOURNEY_RUN_ID)

        return PinpointMetadata.Journey(journeyId, journeyActivityId, journeyRunId)
    }

    /**
     * Parses and returns a [PinpointMetadata.Campaign] object based on the
     * campaign metadata in a [Map] if it is available
     */
    private fun Map<String, String>.parseCampaignMetadata(): PinpointMetadata.Campaign? {
        val pinpointCampaignId = this[CAMPAIGN_ID_KEY] ?: return null
        val pinpointCampaignActivityId = this[CAMPAIGN_ACTIVITY_ID] ?: return null
        val pinpointCampaignTreatmentId = this[CAMPAIGN_TREATMENT_ID] ?: return null

        // The constructor takes treatmentId before activityId, which is the reverse of the order
        // the keys are read in above.
        return PinpointMetadata.Campaign(
            pinpointCampaignId,
            pinpointCampaignTreatmentId,
            pinpointCampaignActivityId,
        )
    }

    /**
     * Returns a [NotificationMetadata] object based on the
     * [PinpointMessage.UserNotification.pinpointMetadata] object if it is available. Will fall
     * back to a default 'direct-send' [NotificationMetadata] object if the Pinpoint message
     * did not include any campaign/journey metadata
     */
    private fun PinpointMessage.UserNotification.toNotificationMetadata(): NotificationMetadata {
        // Campaign and journey ids are swapped across slots: a campaign's messageId is its
        // treatment id, while a journey's messageId is its activity id and its contentId is the run
        // id.
        return when (val pinpointMetadata = this.pinpointMetadata) {
            is PinpointMetadata.Campaign ->
                NotificationMetadata(
                    this.title,
                    NOTIFICATION_ANALYTICS_EVENT_TYPE,
                    NOTIFICATION_ANALYTICS_CATEGORY,
                    "CAMPAIGN",
                    campaignId = pinpointMetadata.campaignId.orEmpty(),
                    contentId = pinpointMetadata.campaignActivityId,
                    messageId = pinpointMetadata.campaignTreatmentId.orEmpty(),
                )
            is PinpointMetadata.Journey ->
                NotificationMetadata(
                    this.title,
                    NOTIFICATION_ANALYTICS_EVENT_TYPE,
                    NOTIFICATION_ANALYTICS_CATEGORY,
                    "JOURNEY",
                    campaignId = pinpointMetadata.journeyId.orEmpty(),
                    contentId = pinpointMetadata.journeyRunId,
                    messageId = pinpointMetadata.journeyActivityId.orEmpty(),
                )
            // A DIRECT_SEND event carries no campaignId, contentId or messageId.
            null ->
                NotificationMetadata(
                    this.title,
                    NOTIFICATION_ANALYTICS_EVENT_TYPE,
                    NOTIFICATION_ANALYTICS_CATEGORY,
                    "DIRECT_SEND",
                )
        }
    }

    /**
     * Shadows the standard library's toBooleanStrict, which accepts "true"/"false". Pinpoint sends
     * "1"/"0", and this private extension wins the call in this class. Anything else, including an
     * empty string, throws MalformedPayload instead of defaulting.
     */
    private fun String.toBooleanStrict(): Boolean =
        when (this) {
            "1" -> true
            "0" -> false
            else ->
                throw MessageReceiverException.MalformedPayload(
                    "The string doesn't represent a boolean value: $this",
                )
        }

    companion object {
        private const val TAG = "PinpointMessageReceiver"

        private const val DEEPLINK_KEY = "pinpoint.deeplink"
        private const val CAMPAIGN_TREATMENT_ID = "pinpoint.campaign.treatment_id"
        private const val SILENT_PUSH_KEY = "pinpoint.notification.silentPush"
        private const val TITLE_KEY = "pinpoint.notification.title"
        private const val BODY_KEY = "pinpoint.notification.body"
        private const val CAMPAIGN_ACTIVITY_ID = "pinpoint.campaign.campaign_activity_id"
        /**
         * Unlike the other keys, this one and PINPOINT_KEY are not private, so code outside this
         * class can also use them.
         */
        const val CAMPAIGN_ID_KEY = "pinpoint.campaign.campaign_id"
        private const val JOURNEY_ID_KEY = "journey_id"
        private const val JOURNEY_RUN_ID = "journey_run_id"
        private const val JOURNEY_ACTIVITY_ID = "journey_activity_id"
        const val PINPOINT_KEY = "pinpoint"
        private const val JOURNEY_KEY = "journey"

        // Internal Pinpoint Metrics
        private const val CAMPAIGN_METADATA_PARSE_SUCCESS_RATE =
            "CampaignMetadataParsedSuccessRate"
        private const val JOURNEY_METADATA_PARSE_SUCCESS_RATE = "JourneyMetadataParsedSuccessRate"
        private const val PINPOINT_METADATA_COUNT = "PinpointMetadataCount"
        private const val NOTIFICATION_DISPLAYED_ANALYTIC_SUCCESS_RATE =
            "NotificationDisplayedAnalyticSuccessRate"
        private const val ON_RECEIVE = "onReceive"
        private const val SILENT_PUSH = "SilentPush"
        private const val USER_NOTIFICATION = "UserNotification"

        private const val NOTIFICATION_ANALYTICS_EVENT_NAME = "NOTIFICATION"
        private const val NOTIFICATION_ANALYTICS_EVENT_TYPE = "PUSH"
        private const val NOTIFICATION_ANALYTICS_DISPLAY_ACTION = "DISPLAY"
        private const val NOTIFICATION_ANALYTICS_CATEGORY = "AWS_PINPOINT"
    }
}
