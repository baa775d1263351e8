package com.amazon.sentiment.scheduling

import android.content.Context

import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.newSingleThreadContext

/**
 * Handles sending a data available notification to the band so it will sync auto duty-cycle
 * schedules. It does this by sending a notification through the [VbmConnectivityManager].
 */
class AdcScheduleNotifier(private val context: Context) {

    /**
     * Local data class to model messages in the channel.
     */
    data class NotificationQueueActorMessage(
        val response: CompletableDeferred<NotificationResult>,
    )

    /**
     * Specifies the outcome of the send notification attempt.
     */
    sealed class NotificationResult {
        /**
         * Successfully notified the accessory with the specified [accessoryId] of available auto duty-cycle schedules.
         */
        data class Success(val accessoryId: String) : NotificationResult()
        /**
         * Failed to notify the band to sync auto duty-cycle schedules for the specified [reason].
         */
        data class Failure(val reason: FailureReason) : NotificationResult()

        /**
         * Describes the reason the notification to the accessory failed.
         */
        enum class FailureReason {
            USER_NOT_ENROLLED,
            NO_ACCESSORY_CONNECTED,
            NOTIFICATION_FAILED_FOR_CONNECTED_ACCESSORY,
            QUEUE_IS_FULL_OR_CLOSED,
        }
    }

    // Single-threaded dispatcher the actor runs on.
    private val adcNotificationContext: ExecutorCoroutineDispatcher = newSingleThreadContext(name = "adcScheduleNotification")

    /**
     * Processes incoming [NotificationQueueActorMessage]s one-by-one in a FIFO queue. The messages are consumed and
     * processed as soon as they are received.
     */
    private val notificationQueueActor: SendChannel<NotificationQueueActorMessage> = GlobalScope.actor(
        context = adcNotificationContext
    ) {
        // The actor runs on one dedicated thread and handles one message at a time in arrival
        // order. Concurrent callers' notifications are therefore serialized and never overlap.
        for (msg in channel) { // iterate over incoming messages
            handleMessage(msg)
        }
    }

    /**
     * Sends a notification to the BLE accessory that auto duty-cycle schedules can be synched.
     */
    suspend fun notifyAccessoryOfScheduleMessage(): NotificationResult {
        val response = CompletableDeferred<NotificationResult>()
        Logger.d(TAG, "Sending message to notificationQueueActor")

        // Only a closed channel is rejected here. When the actor is busy, send below suspends
        // until the message is taken rather than failing.
        if (notificationQueueActor.isClosedForSend) {
            Logger.e(TAG, "Failed to send notification to the accessory of auto-duty schedules because either the " +
                    "channel is closed or the queue for the actor to send the message is full.")
            Metrics.recordErrorRate(
                METHOD,
                MetricErrorName.AUTO_DUTY_CYCLE_SCHEDULING_QUEUE_FULL,
                1.0,
            )

            return NotificationResult.Failure(NotificationResult.FailureReason.QUEUE_IS_FULL_OR_CLOSED)
        }

        // Enqueue the message to be sent.
        val message = NotificationQueueActorMessage(response)
        // A send that goes through means the actor now owns the message and will complete its
        // response.
        notificationQueueActor.send(message)

        // Recording 0.0 on every accepted send, alongside the 1.0 recorded on rejection, lets the
        // metric read as a rate of rejected sends.
        Metrics.recordErrorRate(METHOD, MetricErrorName.AUTO_DUTY_CYCLE_SCHEDULING_QUEUE_FULL, 0.0)
        // This suspends until handleMessage completes this caller's deferred. Every path in
        // handleMessage completes it exactly once, so the wait always ends for a message the actor
        // has taken.
        return response.await()
    }

    /**
     * Processes a message received by [notificationQueueActor] and completes its response with the outcome.
     */
    suspend fun handleMessage(message: NotificationQueueActorMessage) {
        // Stop and return if the user is not enrolled.
        if (EnrollmentDataManager.getAccessoryEmbeddingFromStorage(context) == null) {
            // Enrollment is checked first, so an unenrolled user never reaches the connectivity
            // lookup or the notification call.
            Logger.d(TAG, "User is not enrolled, skip syncing auto duty-cycle schedule")

            message.response.complete(
                NotificationResult.Failure(NotificationResult.FailureReason.USER_NOT_ENROLLED)
            )
            return
        }

        // Get the accessory ID to send the sync message to, if it fails we'll return an accessory not connected failure.
        val accessoryId = getAccessoryId()
        // A null ID covers both zero and several connected accessories; both are reported as
        // NO_ACCESSORY_CONNECTED.
        if (accessoryId == null) {
            message.response.complete(
                NotificationResult.Failure(NotificationResult.FailureReason.NO_ACCESSORY_CONNECTED)
            )
            return
        }

        // Send a bulk data available notification to the VBM SDK.
        // This alerts the accessory that there is new data in ADC that it needs to sync.
        Logger.d(TAG, "Sending notification to accessory $accessoryId that auto duty-cycle schedules are available.")
        try {
            // Bulk data category of the auto duty-cycle schedules.
            VbmConnectivityManager.notifyBulkDataAvailableSuspend(accessoryId, 3)
            Logger.d(TAG, "Successfully notified accessory that auto duty-cycle schedules are available to request.")

            Metrics.recordSuccess(METHOD, MetricFailureName.AUTO_DUTY_CYCLE_SCHEDULE_NOTIFICATION)
            message.response.complete(NotificationResult.Success(accessoryId))
        } catch (error: Throwable) {
            Logger.e(TAG, "Failed to notify accessory of auto duty-cycle schedule availability.", error)

            Metrics.recordFailure(METHOD, MetricFailureName.AUTO_DUTY_CYCLE_SCHEDULE_NOTIFICATION)
            message.response.complete(
                NotificationResult.Failure(NotificationResult.FailureReason.NOTIFICATION_FAILED_FOR_CONNECTED_ACCESSORY)
            )
        }
    }

    /**
     * Bind this function to suspend responses.
     */
    internal suspend fun VbmConnectivityManager.notifyBulkDataAvailableSuspend(accessoryId: String, category: Int) {
        // suspendCoroutine resumes exactly once, from whichever callback fires. A failure with a
        // null exception is replaced by ScheduleNotificationJobException, so callers always get a
        // Throwable to catch.
        suspendCoroutine { continuation ->
            notifyBulkDataAvailable(accessoryId, category, onSuccess = {
                continuation.resume(Unit)
            }) { exception ->
                if (exception != null) continuation.resumeWithException(exception)
                else continuation.resumeWithException(ScheduleNotificationJobException(
                    "Failed to notify accessory $accessoryId auto-duty cycle schedules are available."
                ))
            }
        }
    }

    /**
     * Retrieves the ID of the band currently connected to the phone, if one is available.
     */
    private fun getAccessoryId(): String? {
        // Get the band's accessory ID off the list of connected accessories.
        val connectedAccessories = VbmConnectivityManager.accessories
        // Exactly one connected accessory is required. With two or more, none is picked, because
        // the target would be ambiguous.
        when (connectedAccessories.size) {
            0 -> {
                Logger.e(TAG, "Failed to find any connected accessories.")
                Metrics.recordError(
                    METHOD,
                    MetricErrorName.AUTO_DUTY_CYCLE_ACCESSORY_ID_UNAVAILABLE
                )
                return null
            }
            // With a single entry, first() cannot throw.
            1 -> return connectedAccessories.first()
            else -> {
                Logger.e(
                    TAG,
                    "Found multiple connected accessories when only one expected (the Dylan band)"
                )
                Metrics.recordError(
                    METHOD,
                    MetricErrorName.AUTO_DUTY_CYCLE_ACCESSORY_ID_UNAVAILABLE
                )
                return null
            }
        }
    }

    companion object {
        private const val TAG = "AdcScheduleNotifier"
        private val METHOD = MetricMethod.ACCESSORY_SYNC

        // The instance of this class.
        private var instance: AdcScheduleNotifier? = null

        /**
         * Retrieves the shared instance of the [AdcScheduleNotifier], creating it with the
         * given [context] if it has not yet been created.
         */
        @SuppressWarnings("GlobalCoroutineUsage")
        @Synchronized
        fun getInstance(context: Context): AdcScheduleNotifier {
            // @Synchronized makes concurrent first calls create only one instance. The context
            // from the first call is kept, and later contexts are ignored.
            return instance ?: AdcScheduleNotifier(context).also {
                instance = it
            }
        }
    }
}
