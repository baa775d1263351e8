package com.amazon.wellness.platform.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.SigninOption
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import java.util.Date

/**
 * Allows for authenticating to various Amazon services, either through fetching credentials,
 * or launching the login flow (if required for the associated service).
 */
class Authentication(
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
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, "getDirectedId")
        val start = Date().time
        try {
            val directedId = mapAccountManager.account

            // A blank account is treated as not logged in, so whitespace never comes back as an
            // id.
            if (directedId.isNullOrBlank()) {
                val exception = AccountNotLoggedInException("directed id is null. This usually happens when the user is not logged in.")
                AxleLog.error("Authentication", "Error getting directed id", exception)
                // This is thrown inside the try so the catch below records it as a failure before
                // it reaches the caller.
                throw exception
            }
            event.addCounter("SuccessRate", 1.0)
            return directedId
        } catch (exception: Throwable) {
            event.addCounter("SuccessRate", 0.0)
            // Each failure is split by exception type. For example, a missing account yields
            // "Error.AccountNotLoggedInException" and
            // "SuccessRate.Error.AccountNotLoggedInException".
            val errorName = "Error.${exception.javaClass.simpleName}"
            event.addCounter(errorName, 1.0)
            event.addCounter("SuccessRate.$errorName", 1.0)
            // Metrics never swallow the error; the caller always sees the original exception.
            throw exception
        } finally {
            // The nested finally makes sure the event is still recorded even if adding the timer
            // throws.
            try {
                event.addTimer("Time", Date().time - start)
            } finally {
                metrics.metrics.recordMetric(event, null)
            }
        }
    }

    /**
     * Unlike getDirectedId, this never throws and records no metric.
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
        // Only the not-logged-in case maps to false; any other exception from the repository
        // reaches the caller.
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
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, "logIn")
        val start = Date().time
        try {
            val existingAccount = mapAccountManager.account
            // Calling this while signed in fails, and the failure is counted as
            // "Error.RuntimeException".
            if (!existingAccount.isNullOrEmpty()) {
                throw RuntimeException("User is already logged in.")
            }
            // The coroutine suspends here until the sign-in callback completes or fails this
            // deferred.
            val completableDeferred = CompletableDeferred<Unit>()
            mapAccountManager.registerAccountWithUI(
                activity,
                SigninOption.WebviewSignin,
                getAuthBundle(),
                completableDeferred.deferredCallback()
            )
            try {
                completableDeferred.await()
            } catch (e: Exception) {
                AxleLog.error("Authentication", "Error logging in", e)
                throw e
            }

            // The status broadcast goes out only after sign-in succeeds, so listeners never hear
            // of a failed attempt.
            try {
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
     * Receivers of the account status broadcast match on these strings, so changing them breaks
     * those receivers.
     */
    companion object {
        const val INTENT_ACTION_ACCOUNT_STATUS_CHANGE = "AccountStatusChange"
        const val ACCOUNT_STATUS_EXTRA_KEY = "AccountStatusExtraKey"
        const val USER_LOGGED_IN = "UserLoggedIn"
    }
}
