/*
 * Keeps track of phone calls reported by the platform and forwards every new call or state change
 * to each registered NonHfpCallingRepository, while checking accept, reject and end requests
 * against the tracked state. Each public suspend method wraps its arguments and a
 * CompletableDeferred in a PhoneCallMessage, sends it to a single actor coroutine and awaits that
 * deferred. The actor owns all the mutable state: the registered repositories, the live calls
 * keyed by UUID, and the most recently ended call. It handles one message at a time in the order
 * sent, so the state is never touched concurrently. A failure inside the actor fails only that
 * message's deferred, so the awaiting caller gets the exception and the actor moves on to the next
 * message.
 */
package com.amazon.wellness.connectivity.phoneCalls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.providers.subscribeOnContextSingle
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.util.exhaustive
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ActorScope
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
            // The actor runs in GlobalScope, so its lifetime is not tied to any caller. The
            // UNLIMITED channel means actor.send never suspends for lack of capacity; messages
            // simply queue until the actor reaches them.
            runPhoneCallActor(context)
        }

    /**
     * Actor runner for phone calls.
     *
     * See [PhoneCallMessage] for the set of messages we can process.
     */
    private suspend fun ActorScope<PhoneCallMessage>.runPhoneCallActor(context: Context) {
        // Insertion-ordered set, so repositories are told about calls in registration order, and
        // registering the same instance twice keeps only one entry.
        val repositories = LinkedHashSet<NonHfpCallingRepository>()
        // Live calls keyed by UUID. A call enters on NewCall and leaves only when an update moves
        // it to IDLE.
        val callInformation = LinkedHashMap<UUID, CallInfo>()

        // Track the most recently ended call.
        var lastNonIdleRingingCallInfo: CallInfo? = null

        // Handles one message to completion, including any suspending repository calls, before
        // taking the next. The loop ends only if the channel is closed.
        for (msg in channel) {
            when (msg) {
                // Register a repository. It stays in repositories until UnregisterRepository is received.
                is PhoneCallMessage.RegisterRepository -> {
                    try {
                        // Adding a repository that is already in the set is a no-op, and the ack
                        // still completes normally.
                        repositories.add(msg.nonHfpCallingRepository)
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
                is PhoneCallMessage.UnregisterRepository -> {
                    try {
                        // Removing a repository that is not in the set is a no-op, and the ack
                        // still completes normally.
                        repositories.remove(msg.nonHfpCallingRepository)
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
                is PhoneCallMessage.NewCall -> {
                    try {
                        // A repeated UUID fails this message and leaves the stored call info and
                        // the repositories untouched.
                        if (msg.uuid in callInformation) {
                            throw IllegalStateException(
                                "[${msg.uuid}] Received notification for new call that already exists"
                            )
                        }

                        // Generate call information using the contact provider.
                        val callState =
                            if (msg.callDirection == CallInfo.CallDirection.INCOMING) CallInfo.CallState.RINGING
                            else CallInfo.CallState.ACTIVE
                        // Incoming calls start as RINGING and outgoing calls as ACTIVE. Only
                        // outgoing calls get a connection timestamp here, equal to the report
                        // time. For example, an outgoing call reported at 1000 has both its
                        // last-update time and its connection time set to 1000.
                        val newCallInfo =
                            CallInfo.Builder()
                                .apply {
                                    setUuid(msg.uuid)
                                    setPhoneNumber(msg.phoneNumber)
                                    // The contact lookup runs inside the actor, so a slow lookup
                                    // delays every message queued behind it.
                                    setDisplayName(
                                        contactProvider.getDisplayNameFromNumber(
                                            msg.uuid,
                                            msg.phoneNumber,
                                        )
                                    )
                                    setCallDirection(msg.callDirection)
                                    setCallState(callState)
                                    setLastUpdateTimeStampInMs(msg.timestampInMs)
                                    if (msg.callDirection == CallInfo.CallDirection.OUTGOING) {
                                        setConnectionTimestampInMs(msg.timestampInMs)
                                    }
                                }
                                .build()

                        // The call is stored before the permission check. If the permission is
                        // missing, the call stays tracked even though the caller gets an exception
                        // and no repository is told about it.
                        callInformation[msg.uuid] = newCallInfo

                        // Answering and rejecting calls requires the ANSWER_PHONE_CALLS permission.
                        if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) !=
                                PackageManager.PERMISSION_GRANTED
                        ) {
                            throw PhoneCallException.MissingPermissionException(
                                "Missing required permission to answer/reject phone calls"
                            )
                        }

                        // Inform each registered repository in turn and fail on the first error code that
                        // isn't SUCCESS.
                        for (repository in repositories) {
                            // Each repository's result comes through subscribeOnContextSingle
                            // using the actor's coroutine context. Repositories are asked one
                            // after another, so repositories after the first failing one are not
                            // told about the call.
                            val errorCode =
                                subscribeOnContextSingle(this@runPhoneCallActor.coroutineContext) {
                                    repository.onNewCall(newCallInfo)
                                }
                            // The per-code counters are recorded for every repository response,
                            // including SUCCESS, before the result is checked.
                            emitErrorMetric("onNewCall", errorCode)
                            if (errorCode != ErrorCode.SUCCESS) {
                                throw PhoneCallException.AccessoryResponseException(
                                    "Accessory returned error $errorCode when handling phone call update"
                                )
                            }
                        }
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
                is PhoneCallMessage.UpdateExistingCall -> {
                    try {
                        // An update for an unknown UUID fails the message. This includes a call
                        // that has already gone IDLE, because IDLE removes it from the map.
                        val previousCallInfo =
                            callInformation[msg.uuid]
                                ?: throw IllegalStateException(
                                    "[${msg.uuid}] Received notification for existing call that doesn't exist"
                                )

                        // Build the updated call information from the previous call information.
                        val newCallInfo =
                            CallInfo.Builder()
                                .apply {
                                    // Number, display name and direction are copied from the
                                    // stored call, so an update can change only the state and the
                                    // timestamps.
                                    setUuid(previousCallInfo.uuid)
                                    setPhoneNumber(previousCallInfo.phoneNumber)
                                    setDisplayName(previousCallInfo.displayName)
                                    setCallDirection(previousCallInfo.callDirection)
                                    setCallState(msg.callState)
                                    setLastUpdateTimeStampInMs(msg.timestampInMs)
                                    // The connection timestamp is set once, when an incoming call
                                    // moves from RINGING to ACTIVE; every other update carries the
                                    // previous value forward. For example, ringing at 100 and
                                    // answered at 250 gives a connection time of 250, and a later
                                    // update at 400 keeps 250.
                                    if (
                                        previousCallInfo.callDirection == CallInfo.CallDirection.INCOMING &&
                                            previousCallInfo.callState == CallInfo.CallState.RINGING &&
                                            msg.callState == CallInfo.CallState.ACTIVE
                                    ) {
                                        setConnectionTimestampInMs(msg.timestampInMs)
                                    } else {
                                        setConnectionTimestampInMs(previousCallInfo.connectionTimestampInMs)
                                    }
                                }
                                .build()

                        // Non-IDLE states replace the stored call info. IDLE removes the call from
                        // the map but is still sent to the repositories below, so accessories see
                        // the call end.
                        if (msg.callState != CallInfo.CallState.IDLE) {
                            callInformation[msg.uuid] = newCallInfo
                        } else {
                            // Remove a terminated call from active callInfo
                            // and add it to lastNonIdleRingingCallInfo
                            callInformation.remove(msg.uuid)
                            // Only one ended call is remembered, so a second call ending replaces
                            // the first. Later accept, reject or end requests for this UUID are
                            // then answered with EndedCallException.
                            lastNonIdleRingingCallInfo = newCallInfo
                        }

                        // Answering and rejecting calls requires the ANSWER_PHONE_CALLS permission.
                        if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) !=
                                PackageManager.PERMISSION_GRANTED
                        ) {
                            throw PhoneCallException.MissingPermissionException(
                                "Missing required permission to answer/reject phone calls"
                            )
                        }

                        // Inform each registered repository in turn and fail on the first error code that
                        // isn't SUCCESS.
                        for (repository in repositories) {
                            val errorCode =
                                subscribeOnContextSingle(this@runPhoneCallActor.coroutineContext) {
                                    repository.onUpdateExistingCall(newCallInfo)
                                }
                            emitErrorMetric("onUpdateExistingCall", errorCode)
                            if (errorCode != ErrorCode.SUCCESS) {
                                throw PhoneCallException.AccessoryResponseException(
                                    "Accessory returned error $errorCode when handling phone call update"
                                )
                            }
                        }
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
                is PhoneCallMessage.AcceptRingingCall -> {
                    try {
                        // The ended-call check runs before the ringing check, so a request for a
                        // just-ended call reports a latency metric and EndedCallException rather
                        // than IllegalStateException.
                        val lastRingingCallInfo = lastNonIdleRingingCallInfo
                        // A request for a call that has already ended is reported as a latency metric
                        // and rejected.
                        if (lastRingingCallInfo != null && lastRingingCallInfo.uuid == msg.uuid) {
                            emitLatencyForEndedCallException("acceptRingingCall", lastRingingCallInfo.lastUpdateTimestampInMs)
                            throw PhoneCallException.EndedCallException(
                                "[${msg.uuid}] Received request to accept call that is no longer ringing"
                            )
                        }

                        // The UUID must be tracked and currently RINGING. A call already updated
                        // to ACTIVE cannot be accepted.
                        if (callInformation.none { it.key == msg.uuid && it.value.callState == CallInfo.CallState.RINGING })
                            throw IllegalStateException(
                                "[${msg.uuid}] Received request to accept call that isn't ringing"
                            )
                        // The caller's callback runs on the actor coroutine. If it throws, the
                        // exception fails the ack and the success log line is skipped.
                        msg.acceptRingingCallFn.invoke()
                        logger.info("[${msg.uuid}] Accepted ringing call")
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
                is PhoneCallMessage.RejectRingingCall -> {
                    try {
                        val lastRingingCallInfo = lastNonIdleRingingCallInfo
                        // A request for a call that has already ended is reported as a latency metric
                        // and rejected.
                        if (lastRingingCallInfo != null && lastRingingCallInfo.uuid == msg.uuid) {
                            emitLatencyForEndedCallException("rejectRingingCall", lastRingingCallInfo.lastUpdateTimestampInMs)
                            throw PhoneCallException.EndedCallException(
                                "[${msg.uuid}] Received request to reject call that is no longer ringing"
                            )
                        }

                        if (callInformation.none { it.key == msg.uuid && it.value.callState == CallInfo.CallState.RINGING })
                            throw IllegalStateException(
                                "[${msg.uuid}] Received request to reject call that isn't ringing"
                            )
                        // True when the map holds at most this one call. For example, an active
                        // call plus a second call ringing gives size 2, so false is passed and the
                        // log says "secondary".
                        val shouldEndCall = (callInformation.size <= 1)
                        // The flag is passed as the callback's isMobileConnected argument.
                        msg.rejectRingingCallFn.invoke(shouldEndCall)
                        logger.info(
                            "[${msg.uuid}] Rejected ${if (shouldEndCall) "primary" else "secondary"} ringing call"
                        )
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
                is PhoneCallMessage.EndActiveCall -> {
                    try {
                        val lastRingingCallInfo = lastNonIdleRingingCallInfo

                        // A request for a call that has already ended is reported as a latency metric
                        // and rejected.
                        if (lastRingingCallInfo != null && lastRingingCallInfo.uuid == msg.uuid) {
                            emitLatencyForEndedCallException("endActiveCall", lastRingingCallInfo.lastUpdateTimestampInMs)
                            throw PhoneCallException.EndedCallException(
                                "[${msg.uuid}] Received request to end active call that is no longer ringing"
                            )
                        }

                        // Only a tracked call in ACTIVE state can be ended. A RINGING call fails
                        // here and needs to go through reject instead.
                        if (callInformation.none { it.key == msg.uuid && it.value.callState == CallInfo.CallState.ACTIVE })
                            throw IllegalStateException("[${msg.uuid}] Received request to end call that isn't active")
                        // The callback runs on the actor coroutine, and any exception it throws
                        // becomes the ack's failure.
                        msg.endActiveCallFn.invoke()
                        logger.info("[${msg.uuid}] Ended active call")
                        msg.ack.complete(Unit)
                    } catch (e: Exception) {
                        msg.ack.completeExceptionally(e)
                    }
                }
            }.exhaustive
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
            val phoneNumber: String?,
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
        // Builds and records a metric event directly instead of going through decorate, tagged
        // with the service name and the name of the request that hit an ended call.
        val coreMetrics: Metrics = metrics.metrics
        val metricEvent: MetricEvent = coreMetrics.createMetricEvent(metrics.serviceName, methodName)
        try {
            // Milliseconds between the ended call's last update and now. For example, ended at
            // 1000 and a request handled at 1500 records 500.
            metricEvent.addTimer(
                "endedCallException.Latency",
                System.currentTimeMillis() - callEndedTimestamp
            )
        } finally {
            // Recording happens in finally, so the event is recorded even if adding the timer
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
            // Emits one counter for every ErrorCode value, so each response produces a full set of
            // counters. For example, SUCCESS yields errorCode.SUCCESS = 1.0 and 0.0 for every
            // other code.
            Common.ErrorCode.values().forEach { code ->
                val doubleVal: Double = if (errorCode == code) 1.0 else 0.0
                metricEvent.addCounter("errorCode.$code", doubleVal)
            }
        } finally {
            // Recording happens in finally, so a partly filled event is still recorded if adding a
            // counter throws.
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
    ): suspend () -> Unit = metrics.decorate("registerRepository") {
        logger.info("Registering repository for Accessory")
        val ack = CompletableDeferred<Unit>()
        // The ack completes only after the actor has added the repository, so when this method
        // returns, later call messages will reach the repository.
        actor.send(PhoneCallMessage.RegisterRepository(nonHfpCallingRepository, ack))
        ack.await()
        // The returned suspend lambda deregisters this same repository instance. Each time it is
        // called, it sends another UnregisterRepository message.
        suspend { deregisterRepository(nonHfpCallingRepository) }
    }

    /**
     * Records its own metric event with a success rate, error counters and elapsed time, instead
     * of going through decorate.
     */
    private suspend fun deregisterRepository(
        nonHfpCallingRepository: NonHfpCallingRepository
    ) {

        val serviceMetrics = metrics
        val platformMetrics = serviceMetrics.metrics
        val event = platformMetrics.createMetricEvent(
            serviceMetrics.serviceName,
            "deregisterRepository"
        )

        // Wall-clock start time in milliseconds, used for the Time timer in finally.
        val deregisterTime = Date().time

        try {
            logger.info("Deregistering repository for Accessory")

            val result = CompletableDeferred<Unit>()
            actor.send(PhoneCallMessage.UnregisterRepository(nonHfpCallingRepository, result))
            result.await()

            // Reached only after the actor has acknowledged the removal.
            event.addCounter("SuccessRate", 1.0)
        } catch (error: Throwable) {
            // The counter name comes from the exception's simple class name. For example, an
            // IllegalStateException produces Error.IllegalStateException and
            // SuccessRate.Error.IllegalStateException, each set to 1.0.
            val errorMetricName = "Error.${error.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(errorMetricName, 1.0)
            event.addCounter("SuccessRate.$errorMetricName", 1.0)
            // The error is rethrown after the counters are added, so the caller of the returned
            // lambda still sees the failure.
            throw error
        } finally {
            // Elapsed time is recorded and the event is sent on both the success and the failure
            // path.
            event.addTimer("Time", Date().time - deregisterTime)
            platformMetrics.recordMetric(event, null)
        }
    }

    /**
     * A new call has arrived.
     */
    override suspend fun onNewCall(
        uuid: UUID,
        callDirection: CallInfo.CallDirection,
        timestampInMs: Long,
        phoneNumber: String?
    ) =
        metrics.decorate("onNewCall") {
            // This is logged before the message is queued, so it appears even if the actor later
            // rejects the call as a duplicate.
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
            // The await returns only after every repository has accepted the call. Otherwise it
            // rethrows the actor's exception, such as a duplicate UUID, missing permission or a
            // repository error code.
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
    ) = metrics.decorate("onUpdateExistingCall") {
        logger.info("[$uuid] Updating existing call to state $callState")
        val ack = CompletableDeferred<Unit>()
        // Going to IDLE moves the call out of the live map and makes it the remembered ended call.
        actor.send(PhoneCallMessage.UpdateExistingCall(uuid, callState, timestampInMs, ack))
        ack.await()
    }

    /**
     * Accept a ringing call
     * @param uuid UUID
     * @param acceptRingingCallFn lambda will be executed for a specific UUID
     */
    override suspend fun acceptRingingCall(uuid: UUID, acceptRingingCallFn: () -> Unit) = metrics.decorate("acceptRingingCall") {
        logger.info("[$uuid] Accepting ringing call")
        val ack = CompletableDeferred<Unit>()
        // The await rethrows EndedCallException or IllegalStateException when the call has ended
        // or is not ringing. In those cases the callback is not invoked.
        actor.send(PhoneCallMessage.AcceptRingingCall(uuid, acceptRingingCallFn, ack))
        ack.await()
    }

    /**
     * Reject a ringing call
     * @param uuid UUID
     * @param rejectRingingCallFn lambda will be executed for a specific UUID
     */
    override suspend fun rejectRingingCall(uuid: UUID, rejectRingingCallFn: (isMobileConnected: Boolean) -> Unit) = metrics.decorate("rejectRingingCall") {
        logger.info("[$uuid] Rejecting ringing call")
        val ack = CompletableDeferred<Unit>()
        // The actor decides the Boolean passed to the callback from how many calls are tracked
        // when the message is handled, not when it is sent.
        actor.send(PhoneCallMessage.RejectRingingCall(uuid, rejectRingingCallFn, ack))
        ack.await()
    }

    /**
     * end an active call
     * @param uuid UUID
     * @param endActiveCallFn lambda will be executed for a specific UUID
     */
    override suspend fun endActiveCall(uuid: UUID, endActiveCallFn: () -> Unit) = metrics.decorate("endActiveCall") {
        logger.info("[$uuid] Ending active call")
        val ack = CompletableDeferred<Unit>()
        // The await fails with EndedCallException for the remembered ended call, or with
        // IllegalStateException when the UUID is not tracked as ACTIVE.
        actor.send(PhoneCallMessage.EndActiveCall(uuid, endActiveCallFn, ack))
        ack.await()
    }

    private companion object {
        /** Timeout in seconds for updating call info. */
        private const val UPDATE_CALL_INFO_TIMEOUT_SECONDS = 5L
    }
}
