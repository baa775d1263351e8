/*
 * Persists one opt-in boolean in a private SharedPreferences file and wipes that file when a login
 * starts or a logout happens. Each read, write and clear runs inside metrics.decorate, keyed by
 * its method name, and on the injected coroutine context, which is Dispatchers.Default unless the
 * caller passes another. The constructor registers the lifecycle handler, so clearing is wired up
 * as soon as an instance exists.
 */
package com.amazon.wellness.connectivity.alexa

import android.content.Context
import android.content.SharedPreferences
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedPreferencesAlexaStateStore(
    context: Context,
    private val metrics: ServiceMetrics,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit =
        ::registerAxleLifecycleHandler,
) : AlexaStateStore {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    init {
        // Both events clear the whole file, so a flag stored before either one does not survive
        // it.
        lifecycleRegistrationFn(context, object : LifecycleHandler {
            override suspend fun onLoginStart(context: Context) {
                AxleLog.info(LOG_TAG,
                    "Clearing all persisted Alexa state for $sharedPreferencesName")
                clearAlexaStateStore()
            }

            override suspend fun onLogout(context: Context) {
                AxleLog.info(LOG_TAG,
                    "Clearing all persisted Alexa state for $sharedPreferencesName")
                clearAlexaStateStore()
            }
        })
    }

    companion object {
        private object MethodName {
            const val PUT_ALEXA_OPT_IN_STATUS = "putAlexaOptInStatus"
            const val GET_ALEXA_OPT_IN_STATUS = "getAlexaOptInStatus"
            const val CLEAR_ALEXA_STATE_STORE = "clearAlexaStateStore"
        }

        /**
         * Renaming this file or the key below leaves values saved under the old names unread.
         */
        private const val sharedPreferencesName = "AlexaOptInStatusStateStore"
        private const val alexaOptInStatusKey = "alexaOptInStatus"
        private const val LOG_TAG = "AlexaStateStore"
    }

    override suspend fun putAlexaOptInStatus(value: Boolean) {
        metrics.decorate(MethodName.PUT_ALEXA_OPT_IN_STATUS) {
            withContext(coroutineContext) {
                // apply() updates the in-memory map at once and writes to disk in the background,
                // so a following get sees the new value, but disk write failures are not reported
                // here.
                sharedPreferences
                    .edit()
                    .putBoolean(alexaOptInStatusKey, value)
                    .apply()
            }
        }
    }

    override suspend fun getAlexaOptInStatus(): Boolean {
        return metrics.decorate(MethodName.GET_ALEXA_OPT_IN_STATUS) {
            withContext(coroutineContext) {
                // Yields false when nothing is stored, including right after a clear.
                sharedPreferences.getBoolean(alexaOptInStatusKey, false)
            }
        }
    }

    suspend fun clearAlexaStateStore() {
        metrics.decorate(MethodName.CLEAR_ALEXA_STATE_STORE) {
            withContext(coroutineContext) {
                // clear() removes every key in this file, not just the opt-in key.
                sharedPreferences
                    .edit()
                    .clear()
                    .apply()
            }
        }
    }
}
