/*
 * Bridges Authentication to React Native. Each @ReactMethod runs the matching suspend call inside
 * asyncPromise with the caller's promise and returns the resulting Job. Every method except
 * isLoggedIn and isPersonLoggedIn goes through rejectingWith. That helper logs a failure and
 * rethrows it as a PromiseException, whose code knownErrorCode picks from the cause chain, falling
 * back to the method's own code. Calls that need an Android context pass the application context,
 * and logIn also needs the current activity.
 */
package com.amazon.wellness.platform.auth

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

private const val TAG = "AxleAuthenticationNativeModule"

/**
 * Fallback codes, one per call, used when knownErrorCode finds no known exception in the cause
 * chain.
 */
private const val ERROR_COULD_NOT_GET_LWA_TOKEN = "COULD_NOT_GET_LWA_TOKEN"
private const val ERROR_COULD_NOT_GET_ACCESS_TOKEN = "COULD_NOT_GET_ACCESS_TOKEN"
private const val ERROR_COULD_NOT_GET_ACCOUNT_ACCESS_TOKEN = "COULD_NOT_GET_ACCOUNT_ACCESS_TOKEN"
private const val ERROR_COULD_NOT_GET_CURRENT_PERSON_ID = "COULD_NOT_GET_PERSON_ID"
private const val ERROR_COULD_NOT_GET_CURRENT_DIRECTED_ID_PERSON_ID =
    "COULD_NOT_GET_CURRENT_DIRECTED_ID_PERSON_ID"
private const val ERROR_COULD_NOT_GET_OID_CURRENT_PERSON_ID = "COULD_NOT_GET_OID_CURRENT_PERSON_ID"
private const val ERROR_COULD_NOT_SET_CURRENT_PERSON_ID = "COULD_NOT_SET_PERSON_ID"
private const val ERROR_COULD_NOT_SET_CURRENT_DIRECTED_ID_PERSON_ID =
    "COULD_NOT_SET_DIRECTED_ID_PERSON_ID"
private const val ERROR_COULD_NOT_SET_OID_CURRENT_PERSON_ID = "COULD_NOT_SET_OID_CURRENT_PERSON_ID"
private const val ERROR_COULD_NOT_CLEAR_CURRENT_PERSON_ID = "COULD_NOT_CLEAR_PERSON_ID"
private const val ERROR_COULD_NOT_GET_DIRECTED_ID = "COULD_NOT_GET_DIRECTED_ID"
private const val ERROR_COULD_NOT_LOG_IN = "COULD_NOT_LOG_IN"
private const val ERROR_COULD_NOT_LOG_OUT = "COULD_NOT_LOG_OUT"
/**
 * Codes that knownErrorCode chooses from the exception types it finds in the cause chain; a match
 * takes precedence over the per-call codes.
 */
private const val ERROR_CURRENT_PERSON_IS_NULL = "CURRENT_PERSON_IS_NULL"
private const val ERROR_NETWORK_FAILURE = "NETWORK_FAILURE"
private const val ERROR_OPERATION_CANCELLED = "OPERATION_CANCELLED"
private const val ERROR_ENROLL_ACTOR = "ENROLL_ACTOR_ERROR"
private const val ERROR_MAP_UI_NOT_FOUND = "UI_NOT_FOUND"
private const val ERROR_MAP_BAD_REQUEST = "BAD_REQUEST"
private const val ERROR_MAP_ACCOUNT_ALREADY_REGISTERED = "ACCOUNT_ALREADY_REGISTERED"
private const val ERROR_MAP_REGISTER_FAILED = "REGISTER_FAILED"
private const val ERROR_MAP_REQUIRES_THIRD_PARTY_AUTH = "REQUIRES_THIRD_PARTY_AUTH"
private const val ERROR_MAP_CUSTOMER_NOT_FOUND = "CUSTOMER_NOT_FOUND"
private const val ERROR_MAP_PARSE_ERROR = "PARSE_ERROR_EXCEPTION"
private const val ERROR_ACCOUNT_NOT_LOGGED_IN = "ACCOUNT_NOT_LOGGED_IN"
private const val ERROR_UPDATE_PIN_PREFERENCE = "ERROR_UPDATE_PIN_PREFERENCE"

/**
 * Exposes [Authentication] to JavaScript. A failed call rejects its promise with the code of the
 * MAP or sign-in error behind it when there is one, else with the call's own code.
 */
class AuthenticationNativeModule(
    private val reactContext: ReactApplicationContext,
    private val authentication: Authentication,
) : ScopedReactModule(reactContext) {

    /**
     * The module name that JavaScript uses to look up this module.
     */
    override fun getName() = "AxleAuthentication"

    @ReactMethod
    fun isLoggedIn(promise: Promise): Job = asyncPromise(promise) {
        authentication.isLoggedIn()
    }

    @ReactMethod
    fun isPersonLoggedIn(promise: Promise): Job = asyncPromise(promise) {
        authentication.isPersonLoggedIn()
    }

    @ReactMethod
    fun getDirectedId(promise: Promise): Job = rejectingWith(promise, ERROR_COULD_NOT_GET_DIRECTED_ID) {
        authentication.getDirectedId()
    }

    @ReactMethod
    fun logIn(promise: Promise): Job = rejectingWith(promise, ERROR_COULD_NOT_LOG_IN) {
        // Sign-in needs a current activity. Without one, the call fails with
        // IllegalStateException, which has no known code and so rejects with COULD_NOT_LOG_IN.
        val activity = reactContext.currentActivity
            ?: throw IllegalStateException("No activity to start the login flow from")
        authentication.logIn(activity)
    }

    @ReactMethod
    fun logOut(promise: Promise): Job = rejectingWith(promise, ERROR_COULD_NOT_LOG_OUT) {
        authentication.logOut()
    }

    @ReactMethod
    fun getAccessToken(forceRefresh: Boolean, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_GET_ACCESS_TOKEN) {
            // The JavaScript flag sets only forceRefresh; assoc handle and page id keep their
            // AccessTokenOptions defaults.
            authentication.getAccessToken(AccessTokenOptions(forceRefresh))
        }

    @ReactMethod
    fun getAccessTokenForPerson(personId: String, failureContextToken: String?, forceRefresh: Boolean, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_GET_ACCESS_TOKEN) {
            // Both token calls share COULD_NOT_GET_ACCESS_TOKEN, but an AccessTokenException
            // wrapping a MAP network error still rejects with NETWORK_FAILURE through its cause
            // chain.
            authentication.getAccessTokenForPerson(
                personId,
                failureContextToken,
                reactContext.applicationContext,
                AccessTokenOptions(forceRefresh),
            )
        }

    @ReactMethod
    fun getAccountAccessToken(forceRefresh: Boolean, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_GET_ACCOUNT_ACCESS_TOKEN) {
            authentication.getAccountAccessToken(AccessTokenOptions(forceRefresh))
        }

    @ReactMethod
    fun getLwaAtzAccessToken(forceRefresh: Boolean, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_GET_LWA_TOKEN) {
            authentication.getLwaAtzAccessToken(LwaAccessTokenOptions(forceRefresh))
        }

    @ReactMethod
    fun getCurrentPersonId(promise: Promise): Job = rejectingWith(promise, ERROR_COULD_NOT_GET_CURRENT_PERSON_ID) {
        authentication.getCurrentPersonId()
    }

    /**
     * Suppresses the deprecation warning on Authentication.setCurrentPersonId.
     */
    @Suppress("DEPRECATION")
    @ReactMethod
    fun setCurrentPersonId(personId: String, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_SET_CURRENT_PERSON_ID) {
            authentication.setCurrentPersonId(personId)
        }

    @ReactMethod
    fun getCurrentDirectedPersonId(promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_GET_CURRENT_DIRECTED_ID_PERSON_ID) {
            authentication.getCurrentDirectedPersonId()
        }

    @ReactMethod
    fun setCurrentDirectedPersonId(personId: String, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_SET_CURRENT_DIRECTED_ID_PERSON_ID) {
            authentication.setCurrentDirectedPersonId(personId)
        }

    @ReactMethod
    fun getCurrentObfuscatedPersonId(promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_GET_OID_CURRENT_PERSON_ID) {
            authentication.getCurrentObfuscatedPersonId()
        }

    @ReactMethod
    fun setCurrentObfuscatedPersonId(personId: String, promise: Promise): Job =
        rejectingWith(promise, ERROR_COULD_NOT_SET_OID_CURRENT_PERSON_ID) {
            authentication.setCurrentObfuscatedPersonId(personId)
        }

    @ReactMethod
    fun clearCurrentPersonId(promise: Promise): Job = rejectingWith(promise, ERROR_COULD_NOT_CLEAR_CURRENT_PERSON_ID) {
        authentication.clearCurrentPersonId()
    }

    @ReactMethod
    fun enrollActor(personId: String, promise: Promise): Job = rejectingWith(promise, ERROR_ENROLL_ACTOR) {
        // An EnrollActorException wrapping MAPOperationCancelledException rejects with
        // OPERATION_CANCELLED. One wrapping the generic MAPException rejects with
        // ENROLL_ACTOR_ERROR, because knownErrorCode has no entry for MAPException.
        authentication.enrollActor(personId, reactContext.applicationContext)
    }

    @ReactMethod
    fun updatePinPreference(personId: String, pinPreference: String, promise: Promise): Job =
        rejectingWith(promise, ERROR_UPDATE_PIN_PREFERENCE) {
            authentication.updatePinPreference(personId, pinPreference, reactContext.applicationContext)
        }

    /**
     * Generic over the result type, so each call's value is handed to asyncPromise unchanged on
     * success.
     */
    private fun <T> rejectingWith(promise: Promise, errorCode: String, block: suspend () -> T): Job =
        asyncPromise(promise) {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The log names the fallback code even when knownErrorCode then picks a more
                // specific one.
                AxleLog.error(TAG, "Rejecting with $errorCode", e)
                // The original exception is kept as the cause of the PromiseException.
                throw PromiseException(knownErrorCode(e) ?: errorCode, e)
            }
        }

    /**
     * The code of the first known sign-in error in the cause chain of [exception], or null.
     */
    private fun knownErrorCode(exception: Throwable): String? =
        generateSequence(exception) { it.cause }.firstNotNullOfOrNull {
            // Checks the exception, then each cause in turn until a cause is null, and the first
            // match wins. For example, an AccessTokenException caused by MAPNetworkErrorException
            // gives NETWORK_FAILURE, and a chain with none of these types gives null.
            when (it) {
                is AccountNotLoggedInException -> ERROR_ACCOUNT_NOT_LOGGED_IN
                is NoCurrentPersonException -> ERROR_CURRENT_PERSON_IS_NULL
                is MAPNetworkErrorException -> ERROR_NETWORK_FAILURE
                is MAPOperationCancelledException -> ERROR_OPERATION_CANCELLED
                is MAPUiNotFoundException -> ERROR_MAP_UI_NOT_FOUND
                is MAPBadRequestException -> ERROR_MAP_BAD_REQUEST
                is MAPAccountAlreadyRegisteredException -> ERROR_MAP_ACCOUNT_ALREADY_REGISTERED
                is MAPRegisterFailedException -> ERROR_MAP_REGISTER_FAILED
                is MAPRequiresThirdPartyAuthException -> ERROR_MAP_REQUIRES_THIRD_PARTY_AUTH
                is MAPCustomerNotFoundException -> ERROR_MAP_CUSTOMER_NOT_FOUND
                is MAPParseErrorException -> ERROR_MAP_PARSE_ERROR
                else -> null
            }
        }
}
