/*
 * Wraps the MAP account, actor and token managers in suspend functions for sign-in, sign-out,
 * token retrieval and person-id storage. Each MAP call gets a callback from deferredCallback, and
 * the calling coroutine awaits the CompletableDeferred that the callback completes. MAP failures
 * therefore arrive as MAPExceptionWithCode subclasses, which most methods then rethrow as their
 * own exception type. Person ids are read and written through PersonCentricRepository, and sign-in
 * and sign-out are announced as local broadcasts. Most public methods are instrumented: they build
 * a metric event inline or through measured, or they run inside metrics.decorate.
 */
package com.amazon.wellness.platform.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazon.identity.auth.device.api.Callback
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.MAPError
import com.amazon.identity.auth.device.api.SigninOption
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import java.util.Date
import kotlinx.coroutines.CompletableDeferred

public const val MAP_DOMAIN: String = "www.amazon.com"

private const val PCAPolicyHandle: String = "HEALTHTECH_AUTH_SERVICE_PCA_PIN_POLICY"

/**
 * Tag for AxleLog entries; the companion object declares its own TAG with the same text.
 */
private const val TAG = "Authentication"

/**
 * Bridges a MAP Callback to a CompletableDeferred: onSuccess completes it with the result bundle
 * and onError completes it exceptionally, so the caller can simply await it. A CompletableDeferred
 * completes only once, so a second callback call has no effect.
 */
internal fun deferredCallback(done: CompletableDeferred<Bundle>): Callback =
    object : Callback {
        override fun onSuccess(bundle: Bundle) {
            done.complete(bundle)
        }

        override fun onError(bundle: Bundle) {
            // The numeric code in the error bundle is resolved to a MAPError, with PARSE_ERROR
            // passed as the fallback argument of getErrorFromValue. A missing code key reads as 0
            // from getInt.
            val mapError =
                MAPError.getErrorFromValue(
                    bundle.getInt("com.amazon.map.error.errorCode"),
                    MAPError.CommonError.PARSE_ERROR
                )

            val errorMessage = bundle.getString("com.amazon.map.error.errorMessage")

            // Chooses an exception subclass by comparing error codes, so callers such as
            // AuthenticationNativeModule can branch on the type. Each message is the error type, a
            // colon and the MAP message; a missing message prints as the text null. Any other code
            // becomes the generic MAPException, which still keeps the code.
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
            // Fails the waiting coroutine: its await rethrows this exception.
            done.completeExceptionally(exception)
        }
    }

/**
 * Allows for authenticating to various Amazon services, either through fetching credentials,
 * or launching the login flow (if required for the associated service).
 */
class Authentication internal constructor(
    private val context: Context,
    private val mapAccountManager: MAPAccountManager = MAPAccountManager(context),
    private val personCentricRepository: PersonCentricRepository = MAPPersonCentricRepository(
        mapAccountManager,
        MAPActorManager(context),
        SharedPreferencesObfuscatedPersonIdStore(context)
    ),
    private val tokenManager: TokenManagement = TokenManagement(context),
    private val metrics: ServiceMetrics = createServiceMetrics(context, "AxleAuthentication"),
    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context),
    internal val dsnProvider: DeviceDataStoreBasedAppDsnProvider = DeviceDataStoreBasedAppDsnProvider(context)
) : DsnProvider {

    /**
     * If a user is logged in, returns a [String] that uniquely identifies the
     * signed in user. Throws [AccountNotLoggedInException] otherwise.
     */
    fun getDirectedId(): String {
        // The event is created before the account is read, so failures are counted too.
        // recordMetric sits in a nested finally, so the event is still recorded if adding the
        // timer throws.
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, "getDirectedId")
        val start = Date().time
        try {
            val directedId = mapAccountManager.account

            // Here a blank account id counts as not logged in, whereas isLoggedIn treats only a
            // null or empty id as logged out.
            if (directedId.isNullOrBlank()) {
                val exception = AccountNotLoggedInException("directed id is null. This usually happens when the user is not logged in.")
                AxleLog.error("Authentication", "Error getting directed id", exception)
                throw exception
            }
            event.addCounter("SuccessRate", 1.0)
            return directedId
        } catch (exception: Throwable) {
            event.addCounter("SuccessRate", 0.0)
            val errorName = "Error.${exception.javaClass.simpleName}"
            event.addCounter(errorName, 1.0)
            event.addCounter("SuccessRate.$errorName", 1.0)
            throw exception
        } finally {
            try {
                event.addTimer("Time", Date().time - start)
            } finally {
                metrics.metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * Reads the MAP account directly and records no metrics; any non-empty account id counts as
     * logged in.
     */
    fun isLoggedIn(): Boolean {
        val directedId = mapAccountManager.account
        return !directedId.isNullOrEmpty()
    }

    /**
     * Returns true if a current person id is available; false if there is none
     * or the account is not logged in.
     */
    suspend fun isPersonLoggedIn(): Boolean {
        // Only AccountNotLoggedInException is turned into false; any other exception from the
        // repository propagates.
        return try {
            personCentricRepository.getCurrentPersonId().isNullOrEmpty().not()
        } catch (e: AccountNotLoggedInException) {
            false
        }
    }

    /**
     * Launches the user login flow.
     * @param activity The [Activity] where the login flow comes from
     */
    suspend fun logIn(activity: Activity) {
        // Records one logIn event, using the same success, error and Time counters as
        // getDirectedId.
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, "logIn")
        val start = Date().time
        try {
            val existingAccount = mapAccountManager.account
            // Refuses to start a second sign-in while an account exists; this exception is counted
            // as Error.RuntimeException and rethrown.
            if (!existingAccount.isNullOrEmpty()) {
                throw RuntimeException("User is already logged in.")
            }
            val completableDeferred = CompletableDeferred<Bundle>()
            // Starts the web view sign-in with the bundle from getAuthBundle; the outcome arrives
            // only through the deferred callback.
            mapAccountManager.registerAccountWithUI(
                activity,
                SigninOption.WebviewSignin,
                getAuthBundle(),
                deferredCallback(completableDeferred)
            )
            try {
                // The result bundle is not inspected: completing without an exception counts as a
                // successful login. MAP errors surface here as MAPExceptionWithCode subclasses,
                // are logged, and are then counted by the outer catch.
                completableDeferred.await()
            } catch (e: Exception) {
                AxleLog.error("Authentication", "Error logging in", e)
                throw e
            }

            try {
                // Listeners for this action receive the UserLoggedIn status only after sign-in has
                // completed; logOut sends the same action without a status extra.
                val intent = Intent(INTENT_ACTION_ACCOUNT_STATUS_CHANGE)
                intent.putExtra(ACCOUNT_STATUS_EXTRA_KEY, USER_LOGGED_IN)
                localBroadcastManager.sendBroadcast(intent)
            } catch (e: Exception) {
                AxleLog.error("Authentication", "Error logging in", e)
                throw e
            }
            event.addCounter("SuccessRate", 1.0)
        } catch (exception: Throwable) {
            event.addCounter("SuccessRate", 0.0)
            val errorName = "Error.${exception.javaClass.simpleName}"
            event.addCounter(errorName, 1.0)
            event.addCounter("SuccessRate.$errorName", 1.0)
            throw exception
        } finally {
            try {
                event.addTimer("Time", Date().time - start)
            } finally {
                metrics.metrics.recordMetric(event, null)
            }
        }
    }


    /**
     * Finds the person to act for and delegates to getAccessTokenForPerson, passing an empty
     * failure-context token that the delegate turns into null. When a person id is found, the
     * delegate records its own event as well, so one call yields two events.
     */
    suspend fun getAccessToken(options: AccessTokenOptions = AccessTokenOptions(forceRefresh = false)): String {
        val metricsRecorder = metrics.metrics
        val metricEvent = metricsRecorder.createMetricEvent(metrics.serviceName, "getAccessToken")
        val startTimeMillis = Date().time

        // Called with null on success, which adds SuccessRate 1. Called with a counter name such
        // as Error.X, it adds SuccessRate 0, that counter and SuccessRate.Error.X.
        fun addFailureMetrics(interactionResult: String?) {
            when (interactionResult) {
                null -> {
                    metricEvent.addCounter("SuccessRate", 1.0)
                }
                else -> {
                    metricEvent.addCounter("SuccessRate", 0.0)
                    metricEvent.addCounter(interactionResult, 1.0)
                    metricEvent.addCounter("SuccessRate.$interactionResult", 1.0)
                }
            }
        }

        try {
            // Prefer the directed person id and fall back to the current person id.
            val personId = personCentricRepository.getCurrentDirectedPersonId()
                ?: personCentricRepository.getCurrentPersonId()
                ?: throw NoCurrentPersonException("Current person is null.")
            // The stored context is passed as the application context, so the token key is built
            // from this context's package name.
            val token = getAccessTokenForPerson(personId, "", context, options)
            addFailureMetrics(null)
            metricEvent.addTimer("Time", Date().time - startTimeMillis)
            metricsRecorder.recordMetric(metricEvent, null)
            return token
        } catch (e: Throwable) {
            // The error is rethrown with its original type. The counter is named after the thrown
            // class, for example Error.AccessTokenException when the delegate fails.
            addFailureMetrics("Error.${e::class.java.simpleName}")
            metricEvent.addTimer("Time", Date().time - startTimeMillis)
            metricsRecorder.recordMetric(metricEvent, null)
            throw e
        }
    }



    /**
     * Asynchronously gets the access token for the provided person ID.
     *
     * @param failureContextToken A token passed along with the access token request. It's ignored if null or empty.
     * @param options [AccessTokenOptions] that allow customization of access token request data.
     */
    suspend fun getAccessTokenForPerson(
        personId: String,
        failureContextToken: String?,
        applicationContext: Context,
        options: AccessTokenOptions? = null,
    ): String {
        // The nested try blocks fix the order of bookkeeping. The innermost finally writes the
        // success or error counters, the next one adds the Time timer, and the outermost records
        // the event. The event is therefore recorded even when an earlier step throws.
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "getAccessTokenForPerson")
        return try {
            val startTime = Date().time
            try {
                // Stays null on success; holds the error counter name on failure.
                var errorAttribute: String? = null
                try {
                    val deferredBundle = CompletableDeferred<Bundle>()
                    val appName = applicationContext.packageName
                    val accessTokenScopeName = "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token"
                    // The requested key is the caller's package name, a slash, and then the actor
                    // access-token scope string.
                    val requestedTokenKeys = "${appName}/$accessTokenScopeName"
                    // A missing account throws before any MAP call and outside the wrapping try
                    // below, so the caller receives AccountNotLoggedInException itself.
                    val account = mapAccountManager.account
                        ?: throw AccountNotLoggedInException("No account available when getting person access token")
                    // An empty failure-context token is sent to MAP as null.
                    val nonNullFailureContextToken =
                        if (failureContextToken.isNullOrEmpty()) null else failureContextToken
                    // With null options, null is passed in place of the options bundle.
                    val accessTokenResultBundle = options?.toBundle()
                    tokenManager.getTokenForActor(
                        applicationContext,
                        account,
                        personId,
                        requestedTokenKeys,
                        nonNullFailureContextToken,
                        accessTokenResultBundle,
                        deferredCallback(deferredBundle),
                    )
                    try {
                        // The token is read from the value_key entry; a result bundle without it
                        // raises NoCurrentPersonException inside this try.
                        val personAccessTokenResponseBundle = deferredBundle.await()

                        personAccessTokenResponseBundle.getString("value_key")
                            ?: throw NoCurrentPersonException("Current person is null.")
                    } catch (ex: MAPExceptionWithCode) {
                        // MAP errors keep their numeric code on the AccessTokenException, so its
                        // metricsName reads MAP_ANDROID_ERROR- followed by that code.
                        throw AccessTokenException("error getting person access token with ${ex.code}", ex, ex.code)
                    } catch (ex: Exception) {
                        AxleLog.error(TAG, "Error getting person access token", ex)
                        // Any other Exception is logged and wrapped with a null code, so its
                        // metricsName reads MAP_ANDROID_ERROR-unknown.
                        throw AccessTokenException("error getting person access token with unknown error", ex)
                    }
                } catch (ex: Throwable) {
                    // Stores the thrown class name. When the inner try has wrapped the failure,
                    // this is Error.AccessTokenException.
                    errorAttribute = "Error.${ex::class.java.simpleName}"
                    throw ex
                } finally {
                    if (errorAttribute == null) {
                        //Success
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0) /*Failure*/
                        metricEvent.addCounter(errorAttribute, 1.0)
                        metricEvent.addCounter("SuccessRate.$errorAttribute", 1.0/*Failure*/)
                    }
                }
            } finally {
                // Elapsed milliseconds from two Date().time readings; for example, a start of 1000
                // and an end of 1250 give a Time of 250.
                val elapsedTime = Date().time - startTime
                metricEvent.addTimer("Time", elapsedTime)
            }
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }



	// Enrolls a person as an actor through MAP, waits for the result, and records
	// timing and success or error counters.
	@Throws(EnrollActorException::class)
	suspend fun enrollActor(personId: String, applicationContext: Context): String {

		// This local shadows the metrics property, which is why the event name below reaches the
		// service name through this.metrics.
		val metrics = metrics.metrics
		val metric = metrics.createMetricEvent(this.metrics.serviceName, "enrollActor")
		try {
			val startTime = Date().time
			try {
				var successRate = "SuccessRate"
				var errorCounter: String? = null
				try {
					// First convert callback into Async/await
					val deferred = CompletableDeferred<Bundle>()
					// A new MAPActorManager is built from the passed context on every call.
					val actorManager = MAPActorManager(applicationContext)
					val account = mapAccountManager.account ?: throw AccountNotLoggedInException(
						"No account available when getting person access token"
					)

					// Starts the enrollment UI with the fixed PIN policy handle and the bundle
					// from getOptionsBundle; the enrolled actor id comes back in the result
					// bundle.
					actorManager.enrollActorWithUI(
						applicationContext,
						account,
						personId,
						"HEALTHTECH_AUTH_SERVICE_PCA_PIN_POLICY",
						getOptionsBundle(),
						deferredCallback(deferred)
					)
					try {
						val responseBundle = deferred.await()
						// A result without actor_id raises InvalidActorException, which the
						// Exception catch below wraps in EnrollActorException without a code.
						val actorId = responseBundle.getString(
							"actor_id"
						) ?: throw InvalidActorException("Error Returned from MAP, null KEY_ACTOR_ID")

						return actorId;
					} catch (mapEx: MAPExceptionWithCode) {
						// MAP failures keep their numeric code; for example, code 3 gives a
						// metricsName of MAP_ENROLL_ANDROID_ERROR-3.
						throw EnrollActorException("error enrolling person using MAP with " + mapEx.code, mapEx, mapEx.code)
					} catch (ex: Exception) {
						AxleLog.error("Authentication", "Error enrolling person using MAP", ex);
						throw EnrollActorException(
							"error enrolling person using MAP with unknown error",
							ex
						)
					}
				} catch (ex: Throwable) {
					// Uses the same counters as measured: SuccessRate 0, Error.<class> and
					// SuccessRate.Error.<class>. The class is usually EnrollActorException, or
					// AccountNotLoggedInException when no account exists.
					errorCounter = "Error." + ex.javaClass.simpleName;
					throw ex
				} finally {
					if (errorCounter == null) {
						metric.addCounter(successRate, 1.0)
					} else {
						metric.addCounter(successRate, 0.0);
						metric.addCounter(errorCounter, 1.0);
						metric.addCounter(successRate + "." + errorCounter, 1.0);
					}
				}
			} finally {
				metric.addTimer("Time", Date().time - startTime);
			}
		} finally {
			metrics.recordMetric(metric, null);
		}
	}



    /**
     * Updates the person's PIN preference through MAP and returns the actor access token.
     */
    suspend fun updatePinPreference(
        personId: String,
        pinPreference: String,
        applicationContext: Context,
    ): String {
        // Runs inside metrics.decorate under the name updatePinPreference; the block's value, the
        // actor access token, is what this method returns.
        return metrics.decorate("updatePinPreference") {
            val deferred = CompletableDeferred<Bundle>()
            val mapActorManager = MAPActorManager(applicationContext)
            val account = mapAccountManager.account
                ?: throw AccountNotLoggedInException("No account available when getting person access token")
            // The account check runs first, then the preference string is resolved. An unknown
            // preference therefore throws UpdatePinPreferenceException before any UI starts, and
            // outside the wrapping try below.
            mapActorManager.updatePinPreferenceWithUI(
                applicationContext,
                pinPreference.resolvePinpreference(),
                account,
                personId,
                "HEALTHTECH_AUTH_SERVICE_PCA_PIN_POLICY",
                getOptionsBundle(),
                deferredCallback(deferred)
            )
            // Only failures reported while waiting for the MAP result are wrapped
            try {
                val result = deferred.await()
                // A result without actor_access_token raises InvalidActorAccessTokenException,
                // which the generic catch wraps in UpdatePinPreferenceException without a code.
                result.getString("actor_access_token")
                    ?: throw InvalidActorAccessTokenException("Error Returned from MAP, null KEY_ACTOR_ACCESS_TOKEN")
            } catch (exception: MAPExceptionWithCode) {
                throw UpdatePinPreferenceException(
                    "error updating Pin preference for person using MAP with ${exception.code}",
                    exception,
                    exception.code
                )
            } catch (exception: Exception) {
                AxleLog.error(TAG, "Error updating Pin preference", exception)
                throw UpdatePinPreferenceException(
                    "error updating Pin preference MAP with unknown error",
                    exception
                )
            }
        }
    }


    /**
     * Accepts exactly two strings, compared case-sensitively: PCA_PIN_OPT_OUT maps to Skip and
     * PCA_PIN_VERIFIED to Set. Any other string throws.
     */
    private fun String.resolvePinpreference() =
        when (this) {
            "PCA_PIN_OPT_OUT" -> {
                MAPActorManager.PinChoice.Skip
            }

            "PCA_PIN_VERIFIED" -> {
                MAPActorManager.PinChoice.Set
            }

            else -> {
                throw UpdatePinPreferenceException("Invalid Pin Preference")
            }
        }


    /**
     * Fetches the token for this app's package key on the account itself, so no person id is
     * involved.
     */
    @Throws(AccessTokenException::class)
    suspend fun getAccountAccessToken(options: AccessTokenOptions?): String =
        metrics.decorate("getAccountAccessToken") {
            val key = TokenKeys.getAccessTokenKeyForPackage(context.packageName)
            val deferred = CompletableDeferred<Bundle>()
            // A missing account throws before the try, so it reaches the caller unwrapped.
            val account = mapAccountManager.account
                ?: throw AccountNotLoggedInException("No account available when getting account access token")
            tokenManager.getToken(
                account,
                key,
                options?.toBundle(),
                deferredCallback(deferred)
            )

            // Only failures while waiting for or reading the token are wrapped.
            try {
                // MAP errors, which are RuntimeExceptions, and the null-token
                // AccountNotLoggedInException thrown here are both caught below. Both are rethrown
                // as an AccessTokenException without a code, with the original as its cause.
                val bundle = deferred.await()
                return@decorate bundle.getString("value_key")
                    ?: throw AccountNotLoggedInException("Access token is null.")
            } catch (e: RuntimeException) {
                AxleLog.error("Authentication", "Error getting account access token", e)
                throw AccessTokenException("Error getting account access token.", e)
            }
        }

    /**
     * Requests the ATZ token key for this app's package with the options' bundle, and reads the
     * token from value_key like the other token calls.
     */
    suspend fun getLwaAtzAccessToken(options: LwaAccessTokenOptions): String =
        metrics.decorate("getLwaAtzAccessToken") {
            val key = TokenKeys.getAtzTokenKeyForPackage(context.packageName)
            val deferred = CompletableDeferred<Bundle>()
            tokenManager.getToken(
                mapAccountManager.account,
                key,
                options.toBundle(),
                deferredCallback(deferred),
            )

            return@decorate try {
                val bundle = deferred.await()
                return@decorate bundle.getString("value_key")
                    ?: throw AccountNotLoggedInException("Token is null.")
            } catch (e: RuntimeException) {
                AxleLog.error("Authentication", "Error getting LWA ATZ Access token", e)
                throw LwaTokenGenerationException("Error getting LWA ATZ Access token.", e)
            }
        }



    suspend fun logOut(): Unit = metrics.decorate("logOut") {
        try {
            val deregComplete = CompletableDeferred<Bundle>()
            // The person id is cleared before deregistration starts, so it stays cleared even if
            // deregistration then fails.
            personCentricRepository.clearCurrentPersonId()
            val account = mapAccountManager.getAccount()
            mapAccountManager.deregisterAccount(
                account,
                deferredCallback(deregComplete)
            )
            deregComplete.await()
        } catch (ignore: AccountNotLoggedInException) {
            // No signed-in account, so there is nothing to deregister
        } catch (e: Exception) {
            AxleLog.error("Authentication", "Error logging out", e)
            throw e
        }
        // Reached after deregistration completes, or when no account was signed in. The intent
        // uses the same action string as logIn but has no ACCOUNT_STATUS_EXTRA_KEY value.
        localBroadcastManager.sendBroadcast(Intent("AccountStatusChange"))
    }



    /**
     * Gets the personId of the MAP for the currently logged in customer, or directed profile in response an Alexa request
     *
     * @return The MAP personId or null if no customer is signed in
     */
    suspend fun getCurrentPersonId(): String? {
        // Error counters are written in the catch, and the success counter only after the call
        // returns; the event gets the same counters and timer as measured would give it.
        val metric = metrics.metrics.createMetricEvent(metrics.serviceName, "getCurrentPersonId")
        try {
            val start = Date().time
            try {
                val result = try {
                    // A null result still counts as a success and records SuccessRate 1.
                    personCentricRepository.getCurrentPersonId()
                } catch (e: Throwable) {
                    val errorTitle = "Error." + e::class.java.simpleName
                    metric.addCounter("SuccessRate", 0.0)
                    metric.addCounter(errorTitle, 1.0)
                    metric.addCounter("SuccessRate.$errorTitle", 1.0)
                    throw e
                }
                metric.addCounter("SuccessRate", 1.0)
                return result
            } finally {
                metric.addTimer("Time", Date().time - start)
            }
        } finally {
            metrics.metrics.recordMetric(metric, null)
        }
    }

    /**
     * Deprecated; AuthenticationNativeModule suppresses the warning so it can keep exposing this
     * method. Its metrics follow the same scheme as getCurrentPersonId.
     */
    @Deprecated("This function will be deprecated soon. Reach out to Halo Identity")
    suspend fun setCurrentPersonId(personId: String) {
        val metric = metrics.metrics.createMetricEvent(metrics.serviceName, "setCurrentPersonId")
        try {
            val start = Date().time
            try {
                try {
                    personCentricRepository.setCurrentPersonId(personId)
                } catch (e: Throwable) {
                    val errorTitle = "Error." + e::class.java.simpleName
                    metric.addCounter("SuccessRate", 0.0)
                    metric.addCounter(errorTitle, 1.0)
                    metric.addCounter("SuccessRate.$errorTitle", 1.0)
                    throw e
                }
                metric.addCounter("SuccessRate", 1.0)
            } finally {
                metric.addTimer("Time", Date().time - start)
            }
        } finally {
            metrics.metrics.recordMetric(metric, null)
        }
    }


    /**
     * Instrumented like getCurrentPersonId. getAccessToken calls the repository directly, so that
     * lookup records no getCurrentDirectedPersonId event.
     */
    suspend fun getCurrentDirectedPersonId(): String? {
        // Set MetricEvent for External Metric
        val metric =
            metrics.metrics.createMetricEvent(metrics.serviceName, "getCurrentDirectedPersonId")
        try {
            // Capture the start time
            val start = Date().time
            try {
                val result = try {
                    personCentricRepository.getCurrentDirectedPersonId()
                } catch (e: Throwable) {
                    val errorTitle = "Error." + e::class.java.simpleName
                    metric.addCounter("SuccessRate", 0.0)
                    metric.addCounter(errorTitle, 1.0)
                    metric.addCounter("SuccessRate.$errorTitle", 1.0)
                    throw e
                }
                metric.addCounter("SuccessRate", 1.0)
                return result
            } finally {
                metric.addTimer("Time", Date().time - start)
            }
        } finally {
            metrics.metrics.recordMetric(metric, null)
        }
    }


    suspend fun setCurrentDirectedPersonId(personId: String) {
        return measured("setCurrentDirectedPersonId") {
            personCentricRepository.setCurrentDirectedPersonId(personId)
        }
    }

    suspend fun getCurrentObfuscatedPersonId(): String? {
        return measured("getCurrentObfuscatedPersonId") {
            personCentricRepository.getCurrentObfuscatedPersonId()
        }
    }

    suspend fun setCurrentObfuscatedPersonId(personId: String) {
        return measured("setCurrentObfuscatedPersonId") {
            personCentricRepository.setCurrentObfuscatedPersonId(personId)
        }
    }

    // Records success/error counters and elapsed time for the call, then publishes the event.
    private inline fun <T> measured(methodName: String, block: () -> T): T {
        // Because measured is inline, the block can call suspend functions from the suspend
        // callers. Returning from the block inside the try still runs every finally, so counters,
        // timer and recording happen on both paths.
        val serviceMetrics = metrics.metrics
        val event = serviceMetrics.createMetricEvent(metrics.serviceName, methodName)
        try {
            val startTime = Date().time
            try {
                var error: String? = null
                try {
                    // The error variable stays null only when the block returns normally; the
                    // finally uses it to choose between success and failure counters.
                    return block()
                } catch (throwable: Throwable) {
                    error = "Error." + throwable.javaClass.simpleName
                    throw throwable
                } finally {
                    if (error == null) {
                        event.addCounter("SuccessRate", 1.0)
                    } else {
                        event.addCounter("SuccessRate", 0.0)
                        event.addCounter(error, 1.0)
                        event.addCounter("SuccessRate.$error", 1.0)
                    }
                }
            } finally {
                event.addTimer("Time", Date().time - startTime)
            }
        } finally {
            serviceMetrics.recordMetric(event, null)
        }
    }


    /**
     * Clears only the repository value under metrics.decorate; unlike logOut, it does not
     * deregister the MAP account.
     */
    suspend fun clearCurrentPersonId() = metrics.decorate("clearCurrentPersonId") {
        personCentricRepository.clearCurrentPersonId()
    }

    /**
     * Returns the cookie strings MAP provides for the sign-in endpoint, read from the all-cookies
     * key of the result bundle.
     */
    suspend fun getMAPCookies(): Array<String> =
        metrics.decorate("getMapCookies") {
            val account =
                mapAccountManager.account ?: throw AccountNotLoggedInException("No account available when getting MAP cookies")
            val options = Bundle()
            val futureResult = CompletableDeferred<Bundle>()
            tokenManager.getCookies(account, SIGN_IN_ENDPOINT, options, deferredCallback(futureResult))
            try {
                val result: Bundle = futureResult.await()
                // The !! turns a result without that array into a NullPointerException. The catch
                // logs it and rethrows it like any MAP error, without wrapping.
                result.getStringArray(COOKIE_KEY_ALL)!!
            } catch (exception: Exception) {
                AxleLog.error(TAG, "Error fetching MAP cookies", exception)
                throw exception
            }
        }

    /**
     * Options for enrollActor and updatePinPreference: the assoc handle and page id are nested
     * under the request-parameters key, next to the full sign-in endpoint and the
     * always-request-existing-account flag.
     */
    private fun getOptionsBundle() = Bundle().apply {
        val mapOptionsBundle = Bundle().apply {
            putString(KEY_OPTION_ASSOC_HANDLE, VALUE_OPTION_ASSOC_HANDLE)
            putString(KEY_PAGE_ID, VALUE_PAGE_ID)
        }
        putBundle(KEY_OPTION_AP_REQUEST_PARAMETERS, mapOptionsBundle)
        putString(KEY_SIGN_IN_FULL_ENDPOINT, SIGN_IN_ENDPOINT)
        putBoolean(MAPAccountManager.KEY_ALWAYS_REQUEST_EXISTING_ACCOUNT, true)
    }

    /**
     * Options for logIn: the same nested request parameters plus the sign-in domain, with a medium
     * spinner as the progress bar state.
     */
    private fun getAuthBundle() = Bundle().apply {
        val authBundle = Bundle().apply {
            putString(KEY_OPTION_AP_DOMAIN, SIGN_IN_ENDPOINT)
            putString(KEY_OPTION_ASSOC_HANDLE, VALUE_OPTION_ASSOC_HANDLE)
            putString(KEY_PAGE_ID, VALUE_PAGE_ID)
        }
        putBundle(KEY_OPTION_AP_REQUEST_PARAMETERS, authBundle)
        putSerializable(
            KEY_PROGRESSBAR_STATE,
            MAPAccountManager.AuthPortalActivityUIOptions.ProgressBarState.SPINNER_MEDIUM,
        )
    }

    /**
     * Delegates to dsnProvider, so an Authentication can be passed wherever a DsnProvider is
     * expected.
     */
    override val dsn
        get() = dsnProvider.dsn

    companion object {
        /**
         * logIn sends this action with ACCOUNT_STATUS_EXTRA_KEY set to USER_LOGGED_IN; logOut
         * sends the same action string with no extra.
         */
        const val INTENT_ACTION_ACCOUNT_STATUS_CHANGE = "AccountStatusChange"
        const val ACCOUNT_STATUS_EXTRA_KEY = "AccountStatusExtraKey"
        const val USER_LOGGED_IN = "UserLoggedIn"
        private const val TAG = "Authentication"
        private const val SIGN_IN_ENDPOINT = "www.amazon.com"

        /**
         * Bundle keys and fixed values used by getMAPCookies, getOptionsBundle and getAuthBundle.
         */
        private const val COOKIE_KEY_ALL = "com.amazon.identity.auth.device.api.cookiekeys.all"
        private const val KEY_OPTION_AP_REQUEST_PARAMETERS =
            "com.amazon.identity.ap.request.parameters"
        private const val KEY_OPTION_AP_DOMAIN = "com.amazon.identity.ap.domain"
        private const val KEY_OPTION_ASSOC_HANDLE = "openid.assoc_handle"
        private const val VALUE_OPTION_ASSOC_HANDLE = "amzn_axle_us"
        private const val KEY_PAGE_ID = "pageId"
        private const val VALUE_PAGE_ID = "amzn_axle_mobile_us_android"

        private const val KEY_SIGN_IN_FULL_ENDPOINT = "key_sign_in_full_endpoint"
        private const val KEY_PROGRESSBAR_STATE = "progressbar_state"
    }
}
