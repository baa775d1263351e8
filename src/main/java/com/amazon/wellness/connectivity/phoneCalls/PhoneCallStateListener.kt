/*
 * Turns Android telephony call-state callbacks into new-call and call-update notifications on a
 * PhoneCallHandler. Each callback records its timestamp at once, then launches a coroutine that
 * queues the handling on one actor, so the activeCalls map is read and changed by one queued task
 * at a time. Ringing registers an incoming call id under the phone number. Off-hook either
 * registers an outgoing call, when the number has no tracked ids, or marks its tracked ids active.
 * Idle marks every tracked id idle and empties the map, and handler failures are logged without
 * stopping the remaining notifications.
 */
package com.amazon.wellness.connectivity.phoneCalls

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.coroutines.launchInstrumented
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.actor

class PhoneCallStateListener(
    private val phoneCallHandler: PhoneCallHandler,
    coreLogger: Logger,
    private val timestampInMsProvider: () -> Long = System::currentTimeMillis,
    private val uuidProvider: (String?) -> UUID = { UUID.randomUUID() },
    private val coroutineContext: CoroutineContext = Dispatchers.Main,
) : PhoneStateListener() {

    private val logger = ScopedLogger(coreLogger, "PhoneCalls", "")

    // Each queued lambda is awaited before the next is read from the channel, so tasks run one
    // after another in the order they were sent.
    private val singleThreadedActor = GlobalScope.actor<suspend () -> Unit> {
        for (e in channel) {
            e()
        }
    }

    // Runs the work on the single actor so call state changes are handled one at a time, then awaits its result.
    private suspend fun <T> doLinearly(work: suspend () -> T): T {
        val result = CompletableDeferred<T>()
        singleThreadedActor.send {
            try {
                // Catching here keeps the actor loop alive when one task fails; the exception is
                // then rethrown to the caller by await.
                result.complete(work())
            } catch (e: Exception) {
                result.completeExceptionally(e)
            }
        }
        return result.await()
    }

    // Keys are phone numbers, including null when none was reported. Values hold the ids reported
    // for that number since the last idle state.
    private val activeCalls = mutableMapOf<String?, MutableSet<UUID>>()

    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        // The timestamp is taken before launching, so it reflects when the change was reported
        // rather than when the queued work runs.
        val timestampInMs = timestampInMsProvider()
        GlobalScope.launchInstrumented("onCallStateChanged", coroutineContext) {
            onCallStateChanged(state, phoneNumber, timestampInMs)
        }
    }

    private suspend fun onCallStateChanged(state: Int, phoneNumber: String?, timestampInMs: Long) {
        doLinearly {
            val callState = when (state) {
                TelephonyManager.CALL_STATE_RINGING -> CallInfo.CallState.RINGING
                TelephonyManager.CALL_STATE_OFFHOOK -> CallInfo.CallState.ACTIVE
                TelephonyManager.CALL_STATE_IDLE -> CallInfo.CallState.IDLE
                else -> CallInfo.CallState.IDLE
            }
            logger.info("onCallStateChanged to $state, $callState")
            when (callState) {
                CallInfo.CallState.RINGING -> handleRingingCallState(phoneNumber, timestampInMs)
                CallInfo.CallState.ACTIVE -> handleActiveCallState(phoneNumber, timestampInMs)
                CallInfo.CallState.IDLE -> handleIdleCallState(timestampInMs)
            }
        }
    }

    private suspend fun handleRingingCallState(phoneNumber: String?, timestampInMs: Long) {
        val direction = CallInfo.CallDirection.INCOMING
        // The default provider ignores the number and returns a random id.
        val callId = uuidProvider(phoneNumber)

        // A second ringing for the same number adds another id to its set, and later updates reach
        // both ids.
        val calls = activeCalls
            .getOrDefault(phoneNumber, mutableSetOf())
        calls.add(callId)
        activeCalls[phoneNumber] = calls

        try {
            phoneCallHandler.onNewCall(
                uuid = callId,
                callDirection = direction,
                timestampInMs = timestampInMs,
                phoneNumber = phoneNumber
            )
        } catch (e: Exception) {
            logger.error("Failed to notify of new incoming call", e)
        }
    }

    private suspend fun handleActiveCallState(phoneNumber: String?, timestampInMs: Long) {
        val existingCalls = activeCalls[phoneNumber]
        // No tracked ids means no ringing came first for this number, so the call is taken as
        // outgoing.
        if (existingCalls == null) {
            val direction = CallInfo.CallDirection.OUTGOING
            val callId = uuidProvider(phoneNumber)

            val calls = activeCalls
                .getOrDefault(phoneNumber, mutableSetOf())
            calls.add(callId)
            activeCalls[phoneNumber] = calls

            try {
                phoneCallHandler.onNewCall(
                    uuid = callId,
                    callDirection = direction,
                    timestampInMs = timestampInMs,
                    phoneNumber = phoneNumber
                )
            } catch (e: Exception) {
                logger.error("Failed to notify of new outgoing call", e)
            }
        } else {
            // Every id under this number is updated to active. No new call is created.
            existingCalls.forEach { callId ->
                try {
                    phoneCallHandler.onUpdateExistingCall(
                        uuid = callId,
                        callState = CallInfo.CallState.ACTIVE,
                        timestampInMs = timestampInMs
                    )
                } catch (e: Exception) {
                    logger.error("Failed to update the state of an existing call", e)
                }
            }
        }
    }

    private suspend fun handleIdleCallState(timestampInMs: Long) {
        activeCalls.forEach { (_, callIds) ->
            callIds.forEach { callId ->
                try {
                    phoneCallHandler.onUpdateExistingCall(
                        uuid = callId,
                        callState = CallInfo.CallState.IDLE,
                        timestampInMs = timestampInMs
                    )
                } catch (e: Exception) {
                    logger.error("Failed to notify of idle state", e)
                }
            }
        }
        // Clearing happens even when some updates failed, so the next off-hook with no ringing
        // starts a new outgoing call.
        activeCalls.clear()
    }
}
