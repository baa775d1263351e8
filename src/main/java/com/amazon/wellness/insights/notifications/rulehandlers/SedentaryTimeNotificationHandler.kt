package com.amazon.wellness.insights.notifications.rulehandlers

import com.amazon.wellness.insights.createInsightsLogger
import com.amazon.wellness.insights.notifications.HandlerResult
import com.amazon.wellness.insights.notifications.InsightsNotification
import com.amazon.wellness.insights.notifications.InsightsNotificationHandler
import com.amazon.wellness.insights.notifications.NotificationHistoryStore
import com.amazon.wellness.insights.notifications.NotificationsFactory
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.sync.Mutex
import com.amazon.wellness.platform.notifications.NotificationType
import com.amazon.wellness.platform.notifications.NotificationsHelper
import com.amazon.wellness.platform.notifications.NotificationsSettings
import java.util.Random
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.withLock

/**
 * ID of the notification rule managed by this notification handler.
 */
const val SEDENTARY_TIME_REMAINING_RULE_ID = "SEDENTARY_TIME_REMAINING_LOW"

/**
 * Notification handler to be used by the worker for enqueued [InsightsNotification] requests.
 * Acquiring a mutex to ensure that requests are handled sequentially.
 * See the javadoc for [InsightsNotificationHandler] interface for more details
 */
class SedentaryTimeNotificationHandler(
    private val notificationsFactory: NotificationsFactory,
    private val notificationsHelper: Deferred<NotificationsHelper>,
    private val historyStore: Deferred<NotificationHistoryStore>,
    private val notificationsSettings: Deferred<NotificationsSettings>,
    private val timeProvider: TimeProvider
) : InsightsNotificationHandler {

    private val mutex = Mutex()

    /**
     * Handle requests to send notifications for sedentary time rule notifications.
     * Requests are handled sequentially using a mutex lock.
     */
    override suspend fun handle(notifications: Set<InsightsNotification>): HandlerResult =
        mutex.withLock {
            // The duplicate check and the write to history happen under this lock, so two
            // concurrent requests for the same ID cannot both send.
            handleInternal(notifications)
    }

    private suspend fun handleInternal(notifications: Set<InsightsNotification>): HandlerResult {
        log.d("Handling notifications $notifications for rule $SEDENTARY_TIME_REMAINING_RULE_ID")

        // Abort if setting is off
        val notificationsSettings = notificationsSettings.await()
        // isAllowed may return null; only an explicit true lets the notification through, so null
        // counts as disabled.
        if (notificationsSettings.isAllowed(NotificationType.SEDENTARY_TIME_REMAINING_LOW) != true) {
            log.d("Setting is off. Aborting.")
            return HandlerResult.SettingDisabled
        }

        // Abort if this rule's workflow doesn't support multiple notifications
        val notification = try {
            // single() throws for an empty set as well as for several elements, so an empty
            // request also returns IllegalNumberOfNotifications.
            notifications.single()
        } catch (exception: Exception) {
            log.d("Received more than one notification, which is not supported. Aborting.")
            return HandlerResult.IllegalNumberOfNotifications
        }

        // Abort if notification has already been sent
        val shownIds = historyStore.await().getShownIdsForRuleId(SEDENTARY_TIME_REMAINING_RULE_ID)
        // This is checked before expiry, so a notification that was already sent reports
        // NotificationAlreadySent even after it has expired.
        if (shownIds.contains(notification.id)) {
            log.d("This notification has already been sent. Aborting")
            return HandlerResult.NotificationAlreadySent
        }

        // Abort if notification is expired
        if (timeProvider.isTimestampInThePast(notification.expiryTime)) {
            log.d("This notification is expired. Aborting")
            return HandlerResult.NotificationExpired(notification.expiryTime)
        }

        // Create notification object using input parameters
        log.d("Sending notification for $notification")
        val notificationsHelper = notificationsHelper.await()
        // This random value is only the platform notification's ID and differs from
        // notification.id, which is what the history store dedupes on.
        val notificationId = Random().nextInt()
        val notificationTimeStamp = notification.eventTime
        val notificationBody = notification.notificationBody
        val notificationTitle = notification.notificationTitle

        // Create notification and send it
        val notificationMessage = notificationsFactory.createActivityLandingPageNotification(
            notificationId,
            notificationTitle.orEmpty(),
            notificationBody.orEmpty(),
        )
        // The send happens before the ID is recorded, so if recording fails the same notification
        // can be sent again on a later request.
        notificationsHelper.sendNotification(notificationMessage)
        // Record the notification ID so this notification is not sent again.
        historyStore.await().setShownIdsForRuleId(SEDENTARY_TIME_REMAINING_RULE_ID, shownIds + setOfNotNull(notification.id))
        // The reported timestamp is the event time, not the time of sending.
        return HandlerResult.NotificationSent(notificationTimeStamp)
    }
}
private val log = createInsightsLogger("SedentaryTimeNotificationHandler")
