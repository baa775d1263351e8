package com.amazon.wellness.connectivity.phoneCalls

import android.content.Context
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * Default implementation for handling phone calls.
 */
internal class DefaultPhoneCallHandler(
    context: Context,
    coreLogger: Logger,
    coreMetrics: Metrics,
    private val contactProvider: PhoneCallContactProvider = DefaultPhoneCallContactProvider(
        context,
        ScopedLogger(coreLogger, "PhoneCalls", ""),
        ServiceMetrics(coreMetrics, "PhoneCalls")
    )
) : PhoneCallHandler {

    private val logger: ScopedLogger = ScopedLogger(coreLogger, "PhoneCalls", "")

    private val metrics: ServiceMetrics = ServiceMetrics(coreMetrics, "PhoneCalls")

    /**
     * Actor to process phone call messages.
     */
    private val actor: SendChannel<PhoneCallMessage> =
        GlobalScope.actor<PhoneCallMessage>(Dispatchers.Default, Channel.UNLIMITED) {
            // Messages are handled one at a time in the order sent, so callers never run their
            // call functions concurrently with each other; the channel is unlimited, so send never
            // suspends the caller.
            for (message in channel) {
                when (message) {
                    is PhoneCallMessage.RegisterRepository -> {
                        // Registering, unregistering, new calls and state updates are acknowledged
                        // without doing any work, so their callers resume as soon as the actor
                        // reaches the message.
                        wrapAck(message.ack) {}
                    }
                    is PhoneCallMessage.UnregisterRepository -> {
                        wrapAck(message.ack) {}
                    }
                    is PhoneCallMessage.NewCall -> {
                        wrapAck(message.ack) {}
                    }
                    is PhoneCallMessage.UpdateExistingCall -> {
                        wrapAck(message.ack) {}
                    }
                    is PhoneCallMessage.AcceptRingingCall -> {
                        wrapAck(message.ack) {
                            message.acceptRingingCallFn()
                        }
                    }
                    is PhoneCallMessage.RejectRingingCall -> {
                        wrapAck(message.ack) {
                            // The reject function is always called with true here; the actor does
                            // not check any connection state first.
                            message.rejectRingingCallFn(true)
                        }
                    }
                    is PhoneCallMessage.EndActiveCall -> {
                        wrapAck(message.ack) {
                            message.endActiveCallFn()
                        }
                    }
                }
            }
        }

    /**
     * Every message must complete its ack exactly once, or the sender waiting on it suspends
     * forever. An exception from the block is passed to that waiting caller instead of ending the
     * actor loop, so later messages are still processed.
     */
    private fun wrapAck(ack: CompletableDeferred<Unit>, block: () -> Unit) {
        try {
            block()
            ack.complete(Unit)
        } catch (e: Exception) {
            ack.completeExceptionally(e)
        }
    }

    /**
     * Messages processed by the actor.
     */
    private sealed class PhoneCallMessage {
        /**
         * Register a NonHfpCalling repository.
         */
        data class RegisterRepository(
            val nonHfpCallingRepository: NonHfpCallingRepository,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()

        /**
         * Unregister a NonHfpCalling repository.
         */
        data class UnregisterRepository(
            val nonHfpCallingRepository: NonHfpCallingRepository,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()

        /**
         * Add this UUID as a new call.
         */
        data class NewCall(
            val uuid: UUID,
            val callDirection: CallInfo.CallDirection,
            val timestampInMs: Long,
            val phoneNumber: String,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()

        /**
         * Update an existing or provisionally existing call.
         */
        data class UpdateExistingCall(
            val uuid: UUID,
            val callState: CallInfo.CallState,
            val timestampInMs: Long,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()

        /**
         * Accept the ringing call.
         */
        data class AcceptRingingCall(
            val uuid: UUID,
            val acceptRingingCallFn: () -> Unit,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()

        /**
         * Reject the ringing call.
         */
        data class RejectRingingCall(
            val uuid: UUID,
            val rejectRingingCallFn: (isMobileConnected: Boolean) -> Unit,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()

        /**
         * End the active call.
         */
        data class EndActiveCall(
            val uuid: UUID,
            val endActiveCallFn: () -> Unit,
            val ack: CompletableDeferred<Unit>
        ) : PhoneCallMessage()
    }

    /**
     * Record the time elapsed since the call ended for an ended call exception.
     */
    private fun emitLatencyForEndedCallException(methodName: String, callEndedTimestamp: Long) {
        // The raw metrics are used directly so this timer goes into its own event under the given
        // method name, separate from the event that record() builds.
        val coreMetrics: Metrics = metrics.metrics
        val metricEvent: MetricEvent = coreMetrics.createMetricEvent(metrics.serviceName, methodName)
        try {
            // Latency is the current wall-clock time minus the end time; for example, a call that
            // ended at 1000 ms and is reported at 1250 ms gives 250.
            metricEvent.addTimer(
                "endedCallException.Latency",
                System.currentTimeMillis() - callEndedTimestamp
            )
        } finally {
            // Recording sits in finally so the event is still submitted if adding the timer
            // throws.
            coreMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Record a counter per error code, set to 1 only for the given error code.
     */
    private fun emitErrorMetric(methodName: String, errorCode: Common.ErrorCode) {
        val coreMetrics: Metrics = metrics.metrics
        val metricEvent: MetricEvent = coreMetrics.createMetricEvent(metrics.serviceName, methodName)
        try {
            // Every error code gets a counter so that each code reports a value on every event;
            // for example, with three codes and the second one given, the counters are 0.0, 1.0,
            // 0.0.
            Common.ErrorCode.values().forEach { code ->
                val doubleVal: Double = if (errorCode == code) 1.0 else 0.0
                metricEvent.addCounter("errorCode.$code", doubleVal)
            }
        } finally {
            coreMetrics.recordMetric(metricEvent, null)
        }
    }

    /**
     * Register a NonHfpCallingRepository
     * @param nonHfpCallingRepository An instance of [NonHfpCallingRepository]
     * @return a function that unregisters the repository
     */
    override suspend fun registerRepository(
        accessory: Accessory,
        nonHfpCallingRepository: NonHfpCallingRepository
    ): suspend () -> Unit = metrics.record("registerRepository") {
        logger.info("Registering repository for Accessory")
        val ack = CompletableDeferred<Unit>()
        // The repository is registered before this returns, because the ack is awaited first.
        actor.send(PhoneCallMessage.RegisterRepository(nonHfpCallingRepository, ack))
        ack.await()
        // The returned function goes through the same actor, so unregistering stays ordered after
        // any messages already queued. Each call sends a fresh unregister message.
        suspend {
            val unregisterAck = CompletableDeferred<Unit>()
            actor.send(PhoneCallMessage.UnregisterRepository(nonHfpCallingRepository, unregisterAck))
            unregisterAck.await()
        }
    }

    /**
     * A new call has arrived.
     */
    override suspend fun onNewCall(
        uuid: UUID,
        callDirection: CallInfo.CallDirection,
        timestampInMs: Long,
        phoneNumber: String
    ) =
        metrics.record("onNewCall") {
            logger.info("[$uuid] New $callDirection call")
            val ack = CompletableDeferred<Unit>()
            actor.send(
                PhoneCallMessage.NewCall(
                    uuid,
                    callDirection,
                    timestampInMs,
                    phoneNumber,
                    ack
                )
            )
            // Waiting on the ack keeps onNewCall from returning before the actor has reached this
            // message.
            ack.await()
        }

    /**
     * Update an existing call or a call that was previously reported via onNewCall().
     * @param uuid UUID
     * @param callState The call state to be updated
     */
    override suspend fun onUpdateExistingCall(
        uuid: UUID,
        callState: CallInfo.CallState,
        timestampInMs: Long
    ) = metrics.record("onUpdateExistingCall") {
        logger.info("[$uuid] Updating existing call to state $callState")
        val ack = CompletableDeferred<Unit>()
        // Updates for a UUID are queued behind any earlier new call for the same UUID, so the two
        // are handled in the order they were sent.
        actor.send(PhoneCallMessage.UpdateExistingCall(uuid, callState, timestampInMs, ack))
        ack.await()
    }

    /**
     * Accept a ringing call
     * @param uuid UUID
     * @param acceptRingingCallFn lambda will be executed for a specific UUID
     */
    override suspend fun acceptRingingCall(uuid: UUID, acceptRingingCallFn: () -> Unit) = metrics.record("acceptRingingCall") {
        logger.info("[$uuid] Accepting ringing call")
        val ack = CompletableDeferred<Unit>()
        // The accept function runs on the actor's Default dispatcher, not on the caller's thread.
        // Any exception it throws is rethrown here through the ack.
        actor.send(PhoneCallMessage.AcceptRingingCall(uuid, acceptRingingCallFn, ack))
        ack.await()
    }

    /**
     * Reject a ringing call
     * @param uuid UUID
     * @param rejectRingingCallFn lambda will be executed for a specific UUID
     */
    override suspend fun rejectRingingCall(uuid: UUID, rejectRingingCallFn: (isMobileConnected: Boolean) -> Unit) = metrics.record("rejectRingingCall") {
        logger.info("[$uuid] Rejecting ringing call")
        val ack = CompletableDeferred<Unit>()
        // Like accept, the reject function runs inside the actor, and its failure is rethrown to
        // this caller.
        actor.send(PhoneCallMessage.RejectRingingCall(uuid, rejectRingingCallFn, ack))
        ack.await()
    }

    /**
     * end an active call
     * @param uuid UUID
     * @param endActiveCallFn lambda will be executed for a specific UUID
     */
    override suspend fun endActiveCall(uuid: UUID, endActiveCallFn: () -> Unit) = metrics.record("endActiveCall") {
        logger.info("[$uuid] Ending active call")
        val ack = CompletableDeferred<Unit>()
        // Like accept, the end function runs inside the actor, and its failure is rethrown to this
        // caller.
        actor.send(PhoneCallMessage.EndActiveCall(uuid, endActiveCallFn, ack))
        ack.await()
    }

    private companion object {
        /** Timeout in seconds for updating call info. */
        private const val UPDATE_CALL_INFO_TIMEOUT_SECONDS = 5L
    }
}
