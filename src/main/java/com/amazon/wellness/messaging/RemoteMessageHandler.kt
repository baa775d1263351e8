/*
 * Checks incoming push messages and hands the ones it recognises to the receivers registered for
 * their sender, recording a count for each receiver. handleMessage runs three checks in a fixed
 * order: the data is not empty, a user is logged in, and the sender is known. Only when all three
 * pass does it launch notifyReceiversFor on the injected scope, and it returns SUCCESS at once.
 * SUCCESS therefore means the message was dispatched, not that the receivers have finished.
 * notifyReceiversFor starts one instrumented child coroutine per receiver and waits for all of
 * them, and each child reports its own outcome through emitReceiverMetrics.
 */
package com.amazon.wellness.messaging

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Object that processes the remote message based on the originating backend service
 */
class RemoteMessageHandler(
    context: Context,
    private val receivers: Map<SenderApi, List<MessageReceiver>>,
    private val authentication: Authentication = Authentication(context),
    private val metrics: ServiceMetrics = createServiceMetrics(context, METRICS_SERVICE_NAME),
    private val scope: CoroutineScope = GlobalScope
) {

    /**
     * Outcome enum for [handleMessage]
     */
    enum class MessageHandlingOutcome(val recordableName: String) {
        NO_MESSAGE_DATA("NoMessageData"),
        NO_USER("NoUser"),
        INCOMPATIBLE_MESSAGE("IncompatibleMessage"),
        SUCCESS("SuccessRate")
    }

    /**
     * Identifier for which backend service sent the remote message
     */
    enum class SenderApi {
        PINPOINT_PUSH_MESSAGE,
        /**
         * getSenderApi returns this for any data without a pinpoint key, and handleMessage stops
         * there, so receivers mapped to this value are never reached through handleMessage.
         */
        INCOMPATIBLE_MESSAGE
    }

    /**
     * Outcome of notifying a single receiver in [notifyReceiversFor]
     */
    private enum class NotifyReceiverOutcome(val recordableName: String) {
        MALFORMED_PAYLOAD("MalformedPayload"),
        SUCCESS("SuccessRate")
    }

    private companion object {
        private const val LOG_TAG = "RemoteMessageHandler"
        private const val METRICS_SERVICE_NAME = "RemoteNotifications"
        /**
         * Serves both as the metric name prefix and as the text in the log lines.
         */
        private const val ON_RECEIVE = "onReceive"
    }

    /**
     * Routine to handle [RemoteMessage]. First validating the message, and then passing
     * to the appropriate receivers.
     */
    fun handleMessage(message: RemoteMessage): MessageHandlingOutcome {
        if (message.data.isEmpty()) {
            AxleLog.warn(LOG_TAG, "Message data is empty; nothing to process")
            return MessageHandlingOutcome.NO_MESSAGE_DATA
        }

        // Runs after the empty-data check, so a message with empty data returns NO_MESSAGE_DATA
        // whether or not a user is logged in.
        if (!authentication.isLoggedIn()) {
            AxleLog.warn(LOG_TAG, "User is not logged in, remote message will not be processed")
            return MessageHandlingOutcome.NO_USER
        }

        val senderApi = getSenderApi(message.data)
        if (senderApi == SenderApi.INCOMPATIBLE_MESSAGE) {
            AxleLog.warn(LOG_TAG, "Received message but cannot process due to incompatible origin")
            return MessageHandlingOutcome.INCOMPATIBLE_MESSAGE
        }

        // Launched without being awaited, so handleMessage returns before any receiver runs.
        scope.launch {
            notifyReceiversFor(senderApi, message)
        }

        return MessageHandlingOutcome.SUCCESS
    }

    /**
     * Determines the messages source based on the fields set.
     */
    private fun getSenderApi(data: Map<String, String>): SenderApi {
        // Either key is enough; for example, data with only "pinpoint.campaign.campaign_id" maps
        // to PINPOINT_PUSH_MESSAGE.
        return if (data.containsKey("pinpoint.campaign.campaign_id") || data.containsKey(
                "pinpoint"
            )
        ) {
            SenderApi.PINPOINT_PUSH_MESSAGE
        } else SenderApi.INCOMPATIBLE_MESSAGE
    }

    /**
     * Notifies all receivers for the [RemoteMessage]'s origin identified by [senderApi].
     * Every receiver is invoked into an instrumented coroutine separately.
     */
    internal suspend fun notifyReceiversFor(senderApi: SenderApi, message: RemoteMessage) {
        // A sender with no registered list gets an empty list, so nothing is launched and the log
        // reads "Notifying 0 receivers".
        val receiversFor = receivers.getOrDefault(senderApi, listOf())
        AxleLog.info(
            LOG_TAG,
            "Notifying ${receiversFor.size} receivers: ${receiversFor.map { it.receiverName }}"
        )

        // Suspends until every child launched inside it has completed.
        coroutineScope {
            for (receiver in receiversFor) {
                launchInstrumented(methodName = receiver.receiverName) {
                    // Stays SUCCESS unless MalformedPayload is caught; any other exception leaves
                    // the try block before emitReceiverMetrics is reached.
                    var outcome: NotifyReceiverOutcome =
                        NotifyReceiverOutcome.SUCCESS
                    try {
                        metrics.decorate(
                            "$ON_RECEIVE.${receiver.receiverName}",
                        ) {
                            receiver.onReceive(message)
                        }
                        AxleLog.info(
                            LOG_TAG, "$ON_RECEIVE complete for ${receiver.receiverName}"
                        )
                    } catch (exception: MessageReceiverException.MalformedPayload) {
                        AxleLog.error(
                            LOG_TAG,
                            "$ON_RECEIVE exception $exception for ${receiver.receiverName}"
                        )
                        outcome = NotifyReceiverOutcome.MALFORMED_PAYLOAD
                    }
                    // Placed after the try/catch so that a malformed payload still emits its
                    // counts.
                    emitReceiverMetrics(outcome)
                }
            }
        }
    }

    private fun emitReceiverMetrics(result: NotifyReceiverOutcome) {
        // Emits one count per outcome, 1.0 for the result and 0.0 for the others; for example,
        // MALFORMED_PAYLOAD gives MalformedPayload=1 and SuccessRate=0, so averaging SuccessRate
        // gives a success rate.
        NotifyReceiverOutcome.values().forEach {
            emitCountMetric(
                metrics, ON_RECEIVE, if (it == result) 1.0 else 0.0, it.recordableName
            )
        }
    }
}
