package com.amazon.wellness.platform.auth

import android.os.Bundle
import com.amazon.identity.auth.device.api.Callback
import com.amazon.identity.auth.device.api.MAPError
import kotlinx.coroutines.CompletableDeferred

public const val MAP_DOMAIN: String = "www.amazon.com"

private const val PCAPolicyHandle: String = "HEALTHTECH_AUTH_SERVICE_PCA_PIN_POLICY"

private const val TAG = "Authentication"

/**
 * Adapts a MAP callback to a deferred, so a coroutine can await the result. The deferred completes
 * exactly once, with the success bundle or with an exception.
 */
internal fun deferredCallback(done: CompletableDeferred<Bundle>): Callback =
    object : Callback {
        override fun onSuccess(bundle: Bundle) {
            done.complete(bundle)
        }

        override fun onError(bundle: Bundle) {
            // An error code missing from the bundle or not known to MAP maps to PARSE_ERROR, so
            // the when below always gets a value.
            val mapError =
                MAPError.getErrorFromValue(
                    bundle.getInt("com.amazon.map.error.errorCode"),
                    MAPError.CommonError.PARSE_ERROR
                )

            val errorMessage = bundle.getString("com.amazon.map.error.errorMessage")

            // Known common and account errors map to their own exception types so callers can
            // catch each one separately. Any other code falls back to MAPException, which keeps
            // the raw code.
            val exception: MAPExceptionWithCode = when (mapError.errorCode) {
                MAPError.CommonError.NETWORK_ERROR.errorCode -> MAPNetworkErrorException(
                    "${mapError.errorType}: $errorMessage",
                    mapError.errorCode
                )

                MAPError.CommonError.OPERATION_CANCELLED.errorCode
                -> MAPOperationCancelledException(
                    "${mapError.errorType}: $errorMessage",
                    mapError.errorCode
                )

                MAPError.CommonError.PARSE_ERROR.errorCode
                -> MAPParseErrorException("${mapError.errorType}: $errorMessage", mapError.errorCode)

                MAPError.CommonError.UI_NOT_FOUND.errorCode
                -> MAPUiNotFoundException("${mapError.errorType}: $errorMessage", mapError.errorCode)

                MAPError.CommonError.BAD_REQUEST.errorCode
                -> MAPBadRequestException("${mapError.errorType}: $errorMessage", mapError.errorCode)

                MAPError.AccountError.ACCOUNT_ALREADY_REGISTERED.errorCode
                -> MAPAccountAlreadyRegisteredException(
                    "${mapError.errorType}: $errorMessage",
                    mapError.errorCode
                )

                MAPError.AccountError.REGISTER_FAILED.errorCode
                -> MAPRegisterFailedException(
                    "${mapError.errorType}: $errorMessage",
                    mapError.errorCode
                )

                MAPError.AccountError.REQUIRES_3P_AUTHENTICATION.errorCode
                -> MAPRequiresThirdPartyAuthException(
                    "${mapError.errorType}: $errorMessage",
                    mapError.errorCode
                )

                MAPError.AccountError.CUSTOMER_NOT_FOUND.errorCode
                -> MAPCustomerNotFoundException(
                    "${mapError.errorType}: $errorMessage",
                    mapError.errorCode
                )
                else -> MAPException("${mapError.errorType}: $errorMessage", mapError.errorCode)
            }
            // Awaiting callers see the exception rethrown by await().
            done.completeExceptionally(exception)
        }
    }
