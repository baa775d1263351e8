package com.amazon.wellness.connectivity.phoneCalls

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.repositories.nonhfpcalling.CallInfo
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository

import java.util.UUID

/**
 * Shared with the controller's scoped logger, so all phone call logs carry one tag.
 */
const val PHONE_CALLS_LOG_TAG = "PhoneCalls"

/**
 * The common interface to handle non-HFP phone call events
 */
interface PhoneCallHandler {
    /**
     * Called when the repository registers with the accessory side.
     *
     * @param nonHfpCallingRepository The repository being registered
     * @return a suspend method to deregister
     */
    suspend fun registerRepository(
        accessory: Accessory,
        nonHfpCallingRepository: NonHfpCallingRepository
    ): (suspend () -> Unit)

    /**
     * Sign up to ringing call events; handled when there's a new call being sent to the phone.
     *
     * @param uuid the UUID associated with this call
     * @param callDirection the direction that this call is.
     * @param timestampInMs the timestamp in millis
     * @param phoneNumber the phone number of this call.
     */
    suspend fun onNewCall(
        uuid: UUID,
        callDirection: CallInfo.CallDirection,
        timestampInMs: Long,
        phoneNumber: String?
    )

    /**
     * Sign up for updates to existing calls. For example, ongoing calls that go on hold due to a
     * newly incoming or outgoing call.
     *
     * @param uuid the UUID associated with this call
     * @param callState the state that this call should be transitioned to.
     * @param timestampInMs the timestamp in millis
     */
    suspend fun onUpdateExistingCall(
        uuid: UUID,
        callState: CallInfo.CallState,
        timestampInMs: Long
    )

    /**
     * Handles the accepting of a ringing call by performing some process and then calling the function
     * provided so the repository knows if the operation was a success or failure.
     *
     * @param acceptRingingCallFn function reference to notify the repository that the operation
     *                            was accepted with the success or failure.
     */
    suspend fun acceptRingingCall(uuid: UUID, acceptRingingCallFn: () -> Unit)

    /**
     * Handles the rejecting of a ringing call by performing some process and then calling the function
     * provided so the repository knows if the operation was a success or failure.
     *
     * @param rejectRingingCallFn function reference that takes in a [Boolean], which tells
     *                            whether or not the call should actually be ended.
     */
    suspend fun rejectRingingCall(uuid: UUID, rejectRingingCallFn: (Boolean) -> Unit)

    /**
     * Handles the ending of an active call.
     */
    suspend fun endActiveCall(uuid: UUID, endActiveCallFn: () -> Unit)
}
