package com.amazon.wellness.connectivity.phoneCalls

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager

import androidx.core.content.ContextCompat

import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallController
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The NonHfpCallController that handles non-HFP phone call requests by delegating to the
 * [PhoneCallHandler] and the [TelecomManager].
 */
class PhoneCallController(
    internal val phoneCallHandler: PhoneCallHandler,
    private val context: Context,
    coreLogger: Logger,
    private val buildVersionProvider: () -> Int = { Build.VERSION.SDK_INT },
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : NonHfpCallController {
    internal val logger = ScopedLogger(coreLogger, PHONE_CALLS_LOG_TAG, "")

    // Resolved on first use rather than at construction, and it may be null when the system
    // service is unavailable; every handler checks it before launching work.
    private val telecomManager: TelecomManager? by lazy {
        context.getSystemService(
            Context.TELECOM_SERVICE
        ) as TelecomManager?
    }

    /**
     * Handles the accepting of a ringing call by passing it to the phone call handler, which
     * calls the telecom manager to perform the operation.
     *
     * @param uuid a UUID associated the call
     * @return an OperationStatus of the result of initiating the accept call
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun handleAcceptCall(uuid: UUID?): NonHfpCallController.OperationStatus {
        logger.info("[$uuid] Handling accept call request")


        // The uuid check comes first, so a null id is always INVALID, whatever the permission or
        // platform state.
        if (uuid == null) {
            logger.info("[$uuid] INVALID accept call request since no uuid provided")
            return NonHfpCallController.OperationStatus.INVALID
        }

        // Accept, reject and end all require ANSWER_PHONE_CALLS. A missing grant is reported as
        // USER_CANCELLED, not INTERNAL.
        val permissionResult = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ANSWER_PHONE_CALLS
        )
        val isGranted = permissionResult == PackageManager.PERMISSION_GRANTED

        if (!isGranted) {
            logger.info("[$uuid] USER_CANCELLED accept call request since no permissions granted")
            return NonHfpCallController.OperationStatus.USER_CANCELLED
        }

        if (telecomManager == null) {
            logger.info("[$uuid] INTERNAL accept call request since no TelecomManager available")
            return NonHfpCallController.OperationStatus.INTERNAL
        }

        // The version comes from an injected provider, so tests can simulate older platforms.
        // Accepting a ringing call needs API 26 (O); anything lower is reported as INTERNAL.
        if (buildVersionProvider.invoke() < Build.VERSION_CODES.O) {
            logger.info("[$uuid] INTERNAL accept call request since on the wrong Android version")
            return NonHfpCallController.OperationStatus.INTERNAL
        }

        logger.info("[$uuid] SUCCESS accept call request, attempting to accept call")

        // The status is returned before the call is accepted, so SUCCESS only means the request
        // was handed off. Failures inside the coroutine are logged, never reported to the caller.
        GlobalScope.launch(coroutineContext) {
            try {
                phoneCallHandler.acceptRingingCall(uuid) {
                    // The safe call is still needed inside the lambda because a delegated lazy
                    // property is not smart-cast after the null check above.
                    telecomManager?.acceptRingingCall()
                }
            } catch (e: Exception) {
                logger.error("[$uuid] Failed to accept the call", e)
            }
        }

        return NonHfpCallController.OperationStatus.SUCCESS
    }

    /**
     * Handles the rejecting of a ringing call by passing it to the phone call handler, which
     * decides whether the telecom manager ends the call.
     *
     * @param uuid a UUID associated the call
     * @return an OperationStatus of the result of initiating the reject call
     */
    @TargetApi(Build.VERSION_CODES.P)
    override fun handleRejectCall(uuid: UUID?): NonHfpCallController.OperationStatus {
        logger.info("[$uuid] Handling reject call request")

        if (uuid == null) {
            logger.info("[$uuid] INVALID reject call request since no uuid provided")
            return NonHfpCallController.OperationStatus.INVALID
        }

        val permissionResult = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ANSWER_PHONE_CALLS
        )

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            logger.info("[$uuid] USER_CANCELLED reject call request since no permissions granted")
            return NonHfpCallController.OperationStatus.USER_CANCELLED
        }

        if (telecomManager == null) {
            logger.info("[$uuid] INTERNAL reject call request since no TelecomManager available")
            return NonHfpCallController.OperationStatus.INTERNAL
        }

        // Ending a call through TelecomManager needs API 28 (P), a higher minimum than accepting.
        if (buildVersionProvider.invoke() < Build.VERSION_CODES.P) {
            logger.info("[$uuid] INTERNAL reject call request since on the wrong Android version")
            return NonHfpCallController.OperationStatus.INTERNAL
        }

        logger.info("[$uuid] SUCCESS reject call request, attempting to reject call")
        // execute the reject call in the background
        GlobalScope.launch(coroutineContext) {
            try {
                // The handler decides whether the call actually ends; false leaves the call
                // untouched even though SUCCESS was already returned.
                phoneCallHandler.rejectRingingCall(uuid) { shouldEndCall ->
                    if (shouldEndCall) {
                        telecomManager?.endCall()
                    }
                }
            } catch (e: Exception) {
                logger.error("[$uuid] Failed to reject the call", e)
            }
        }
        return NonHfpCallController.OperationStatus.SUCCESS
    }

    /**
     * Handles the ending of an active call by passing it to the phone call handler, which
     * calls the telecom manager to perform the operation.
     *
     * @param uuid a UUID associated the call
     * @return an OperationStatus of the result of initiating the end of an active call.
     */
    @TargetApi(Build.VERSION_CODES.P)
    override fun handleEndCall(uuid: UUID?): NonHfpCallController.OperationStatus {
        logger.info("[$uuid] Handling end call request")

        if (uuid == null) {
            logger.info("[$uuid] INVALID end call request since no uuid provided")
            return NonHfpCallController.OperationStatus.INVALID
        }

        val permissionResult = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ANSWER_PHONE_CALLS
        )

        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            logger.info("[$uuid] USER_CANCELLED end call request since no permissions granted")
            return NonHfpCallController.OperationStatus.USER_CANCELLED
        }

        if (telecomManager == null) {
            logger.info("[$uuid] INTERNAL end call request since no TelecomManager available")
            return NonHfpCallController.OperationStatus.INTERNAL
        }

        if (buildVersionProvider.invoke() < Build.VERSION_CODES.P) {
            logger.info("[$uuid] INTERNAL end call request since on the wrong Android version")
            return NonHfpCallController.OperationStatus.INTERNAL
        }

        logger.info("[$uuid] SUCCESS end call request, attempting to end call")

        // Like accept and reject, this runs on GlobalScope, so the work is not cancelled with any
        // caller and outlives this controller.
        GlobalScope.launch(coroutineContext) {
            try {
                phoneCallHandler.endActiveCall(uuid) {
                    telecomManager?.endCall()
                }
            } catch (e: Exception) {
                logger.error("[$uuid] Failed to end the call", e)
            }
        }
        return NonHfpCallController.OperationStatus.SUCCESS
    }
}
