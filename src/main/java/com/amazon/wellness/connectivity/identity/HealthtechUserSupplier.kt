package com.amazon.wellness.connectivity.identity

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazon.alexa.accessory.User
import com.amazon.alexa.accessory.UserSupplier
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import io.reactivex.rxjava3.core.Observable
import java.util.Optional
import java.util.concurrent.ExecutionException

private const val LOG_TAG = "HealthtechUserSupplier"
/**
 * Prepended to a query name to form the method name.
 */
private const val METHOD_NAME_PREFIX = "QueryUser_"

/** What Authentication broadcasts on the app's LocalBroadcastManager when the account signs in or out. */
internal const val ACCOUNT_STATUS_CHANGE_ACTION = "AccountStatusChange"

/** The key under which the sign-in library's token bundle holds the token. */
private const val TOKEN_VALUE_KEY = "value_key"

/**
 * Tells the accessory SDK who is signed in: the account's directed id, its access token for this
 * app, and each change of account that Authentication announces. Each query is counted under
 * "QueryUser_<query>" as Success or Failure.
 */
class HealthtechUserSupplier(
    private val application: Application,
    private val localBroadcastManager: LocalBroadcastManager,
    private val tokenManagement: TokenManagement,
    private val mapAccountManager: MAPAccountManager,
    private val metricsRecorder: MetricsRecorder,
    logger: Logger,
) : UserSupplier {
    private val scopedLogger = ScopedLogger(logger, LOG_TAG, "")

    /** The signed-in account (its directed id); null when no one is signed in. */
    override fun getUser(): User? = query("User") { mapAccountManager.account?.let(::User) }

    /**
     * The signed-in account's access token for this app; null when no one is signed in or when the
     * sign-in library cannot give the token.
     */
    override fun getAccessToken(): String? = query("AccessToken") {
        mapAccountManager.account?.let { account ->
            val key = TokenKeys.getAccessTokenKeyForPackage(application.packageName)
            tokenManagement.getToken(account, key, null, null).get().getString(TOKEN_VALUE_KEY)
        }
    }

    /**
     * The signed-in account now, then again after each account change that Authentication
     * announces (empty while no one is signed in). Repeats of the same account are left out.
     */
    fun observeUser(): Observable<Optional<User>> =
        Observable.create<Optional<User>> { emitter ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    emitter.onNext(Optional.ofNullable(getUser()))
                }
            }
            localBroadcastManager.registerReceiver(receiver, IntentFilter(ACCOUNT_STATUS_CHANGE_ACTION))
            emitter.setCancellable { localBroadcastManager.unregisterReceiver(receiver) }
            emitter.onNext(Optional.ofNullable(getUser()))
        }.distinctUntilChanged { user -> user.map(User::getUserId) }

    private fun <T> query(name: String, block: () -> T?): T? {
        val methodName = METHOD_NAME_PREFIX + name
        return try {
            block().also { metricsRecorder.recordCounter(methodName, "Success", 1.0) }
        } catch (e: ExecutionException) {
            metricsRecorder.recordCounter(methodName, "Failure", 1.0)
            scopedLogger.error("$name query failed", e.cause ?: e)
            null
        }
    }
}
