package com.amazon.wellness.connectivity.phoneCalls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository
import com.amazon.wellness.connectivity.phoneCalls.DefaultPhoneCallHandler.PhoneCallMessage
import com.amazon.wellness.connectivity.providers.subscribeOnContextSingle
import com.amazon.wellness.platform.util.exhaustive
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import kotlinx.coroutines.channels.ActorScope

/**
 * Actor runner for phone calls.
 *
 * See [DefaultPhoneCallHandler.PhoneCallMessage] for the set of messages we can process.
 */
internal suspend fun ActorScope<PhoneCallMessage>.runPhoneCallActor(
  parent: DefaultPhoneCallHandler,
  context: Context,
) {
  // Insertion order decides the order in which repositories are notified. The set keeps duplicate
  // registrations of the same repository from being notified twice.
  val repositories = LinkedHashSet<NonHfpCallingRepository>()
  val callInformation = LinkedHashMap<UUID, CallInfo>()

  // Track the most recently ended call.
  var lastNonIdleRingingCallInfo: CallInfo? = null

  // Messages are handled one at a time, so the maps and lastNonIdleRingingCallInfo need no
  // locking. Each message's ack is always completed, normally or exceptionally, so callers never
  // wait forever.
  for (msg in channel) {
    when (msg) {
      // Register a repository. It stays in repositories until UnregisterRepository is received.
      is PhoneCallMessage.RegisterRepository -> {
        try {
          // Adding a repository that is already registered has no effect, and the ack still
          // succeeds.
          repositories.add(msg.nonHfpCallingRepository)
          msg.ack.complete(Unit)
        } catch (e: Exception) {
          msg.ack.completeExceptionally(e)
        }
      }
      is PhoneCallMessage.UnregisterRepository -> {
        try {
          // Removing a repository that was never registered has no effect, and the ack still
          // succeeds.
          repositories.remove(msg.nonHfpCallingRepository)
          msg.ack.complete(Unit)
        } catch (e: Exception) {
          msg.ack.completeExceptionally(e)
        }
      }
      is PhoneCallMessage.NewCall -> {
        try {
          // A duplicate uuid is rejected before anything changes, so the existing entry keeps its
          // state.
          if (msg.uuid in callInformation) {
            throw IllegalStateException(
              "[${msg.uuid}] Received notification for new call that already exists"
            )
          }

          // Generate call information using the contact provider.
          val callState =
            if (msg.callDirection == CallInfo.CallDirection.INCOMING) CallInfo.CallState.RINGING
            else CallInfo.CallState.ACTIVE
          val newCallInfo =
            CallInfo.Builder()
              .apply {
                setUuid(msg.uuid)
                setPhoneNumber(msg.phoneNumber)
                setDisplayName(
                  parent.contactProvider.getDisplayNameFromNumber(
                    msg.uuid,
                    msg.phoneNumber,
                  )
                )
                setCallDirection(msg.callDirection)
                setCallState(callState)
                setLastUpdateTimeStampInMs(msg.timestampInMs)
                // Outgoing calls start ACTIVE, so they are treated as connected at creation.
                // Incoming calls get a connection time only once they become ACTIVE in
                // UpdateExistingCall.
                if (msg.callDirection == CallInfo.CallDirection.OUTGOING) {
                  setConnectionTimestampInMs(msg.timestampInMs)
                }
              }
              .build()

          // The call is stored before the permission check and the repository notifications. If
          // either of those throws, the call is still tracked, and a repeated NewCall for the same
          // uuid fails as a duplicate.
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
            // The notification runs in the actor's coroutine context and is awaited before the
            // next repository is tried. A failure leaves the later repositories without this
            // update.
            val errorCode =
              subscribeOnContextSingle(this@runPhoneCallActor.coroutineContext) {
                repository.onNewCall(newCallInfo)
              }
            // The metric is emitted for every result, including SUCCESS, before the result is
            // checked.
            parent.emitErrorMetric("onNewCall", errorCode)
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
          // An update for an unknown uuid, or for one already removed after going IDLE, fails
          // without touching any state.
          val previousCallInfo =
            callInformation[msg.uuid]
              ?: throw IllegalStateException(
                "[${msg.uuid}] Received notification for existing call that doesn't exist"
              )

          // Build the updated call information from the previous call information.
          val newCallInfo =
            CallInfo.Builder()
              .apply {
                // Identity fields come from the stored entry, so only the state and the timestamps
                // change across updates.
                setUuid(previousCallInfo.uuid)
                setPhoneNumber(previousCallInfo.phoneNumber)
                setDisplayName(previousCallInfo.displayName)
                setCallDirection(previousCallInfo.callDirection)
                setCallState(msg.callState)
                setLastUpdateTimeStampInMs(msg.timestampInMs)
                // The connection time is set only on an incoming RINGING to ACTIVE transition.
                // Every other transition carries the earlier value forward, and for incoming calls
                // that never connected that value may be unset.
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

          if (msg.callState != CallInfo.CallState.IDLE) {
            // The map is updated before the permission check and the repository notifications.
            // Local state therefore advances even when the ack completes exceptionally.
            callInformation[msg.uuid] = newCallInfo
          } else {
            // Remove a terminated call from active callInfo
            // and add it to lastNonIdleRingingCallInfo
            callInformation.remove(msg.uuid)
            // Only the most recent IDLE transition is kept. A later ended call replaces it, so
            // requests for calls that ended earlier fall through to the "isn't ringing" or "isn't
            // active" checks below.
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
            parent.emitErrorMetric("onUpdateExistingCall", errorCode)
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
          // A local copy lets the smart cast to non-null work on the var.
          val lastRingingCallInfo = lastNonIdleRingingCallInfo
          // A request for a call that has already ended is reported as a latency metric
          // and rejected.
          if (lastRingingCallInfo != null && lastRingingCallInfo.uuid == msg.uuid) {
            // The latency is measured from the last update time of the ended call.
            parent.emitLatencyForEndedCallException("acceptRingingCall", lastRingingCallInfo.lastUpdateTimestampInMs)
            throw PhoneCallException.EndedCallException(
              "[${msg.uuid}] Received request to accept call that is no longer ringing"
            )
          }

          // The uuid must belong to a tracked call that is still RINGING. An ACTIVE call with the
          // same uuid is rejected.
          if (callInformation.none { it.key == msg.uuid && it.value.callState == CallInfo.CallState.RINGING })
            throw IllegalStateException(
              "[${msg.uuid}] Received request to accept call that isn't ringing"
            )
          // The callback runs inside the try, so its exceptions fail the ack.
          msg.acceptRingingCallFn.invoke()
          parent.logger.info("[${msg.uuid}] Accepted ringing call")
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
            parent.emitLatencyForEndedCallException("rejectRingingCall", lastRingingCallInfo.lastUpdateTimestampInMs)
            throw PhoneCallException.EndedCallException(
              "[${msg.uuid}] Received request to reject call that is no longer ringing"
            )
          }

          if (callInformation.none { it.key == msg.uuid && it.value.callState == CallInfo.CallState.RINGING })
            throw IllegalStateException(
              "[${msg.uuid}] Received request to reject call that isn't ringing"
            )
          // The size counts every tracked call, ringing or active, and the counted set includes
          // the call being rejected. A value of 1 means this call is the only one, so rejecting it
          // should end the call outright.
          val shouldEndCall = (callInformation.size <= 1)
          msg.rejectRingingCallFn.invoke(shouldEndCall)
          parent.logger.info(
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
            parent.emitLatencyForEndedCallException("endActiveCall", lastRingingCallInfo.lastUpdateTimestampInMs)
            throw PhoneCallException.EndedCallException(
              "[${msg.uuid}] Received request to end active call that is no longer ringing"
            )
          }

          // Only ACTIVE calls can be ended. A RINGING call must go through RejectRingingCall
          // instead.
          if (callInformation.none { it.key == msg.uuid && it.value.callState == CallInfo.CallState.ACTIVE })
            throw IllegalStateException("[${msg.uuid}] Received request to end call that isn't active")
          msg.endActiveCallFn.invoke()
          parent.logger.info("[${msg.uuid}] Ended active call")
          msg.ack.complete(Unit)
        } catch (e: Exception) {
          msg.ack.completeExceptionally(e)
        }
      }
    }.exhaustive
  }
}
