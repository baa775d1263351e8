package com.amazon.wellness.connectivity.fitnessData

import android.content.Context
import android.content.SharedPreferences
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SharedPreferences/JSON implementation of the last interaction store to persist the last interaction timestamp
 * to disk so it is resilient to app process termination. A singleton _MUST_ be used for thread safety.
 *
 * @constructor creates last interaction store
 * @param context application context
 * @param coroutineContext to use, defaults to Default dispatcher threadpool
 */
class SharedPreferencesLastInteractionStore(
    context: Context,
    coreMetrics: Metrics,
    private val logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : LastInteractionStore, LifecycleHandler {
    private companion object {
        private const val SERVICE_NAME = "SharedPreferencesLastInteractionStore"
        private const val SHARED_PREFERENCES_NAME: String = "LastInteraction"
        private const val SHARED_PREFERENCES_VALUE: String = "interaction"

        private object MethodName {
            const val GET_LAST_INTERACTION = "GetLastInteraction"
            const val PUT_LAST_INTERACTION = "PutLastInteraction"
            const val DELETE_LAST_INTERACTION = "DeleteLastInteraction"
        }
    }

    /**
     * Each operation is wrapped by metrics.decorate under its MethodName, so a failure in any of
     * them is reported per method.
     */
    private val metrics = ServiceMetrics(coreMetrics, SERVICE_NAME)

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    internal val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    internal val mapper: ObjectMapper = jacksonObjectMapper()

    init {
        // Registering here makes onLoginStart and onLogout run for this instance, so a stored
        // interaction does not outlive a login or logout.
        registerAxleLifecycleHandler(context, this)
    }

    /**
     * Get last user interaction from persistent storage.
     *
     * @return last user interaction from persistent storage or null if it does not exist
     */
    override suspend fun getLastInteraction(): UserInteraction? {
        return metrics.decorate(MethodName.GET_LAST_INTERACTION) {
            // Preference reads and JSON parsing run on the injected context, not the caller's
            // thread, which keeps disk I/O off the main thread with the default dispatcher.
            withContext(coroutineContext) {
                // A missing key yields null, so a store never written to or just cleared returns
                // null rather than throwing; a stored value that is not valid UserInteraction JSON
                // throws from readValue.
                sharedPreferences.getString(SHARED_PREFERENCES_VALUE, null)?.let {
                    mapper.readValue(it, UserInteraction::class.java)
                }
            }
        }
    }

    /**
     * Store last user interaction to persistent storage.
     *
     * @param interaction user interaction
     */
    override suspend fun putLastInteraction(interaction: UserInteraction) {
        metrics.decorate(MethodName.PUT_LAST_INTERACTION) {
            withContext(coroutineContext) {
                val json = mapper.writeValueAsString(interaction)
                // apply() commits to memory at once and writes to disk asynchronously, so a later
                // get in this process sees the value even before the file write finishes.
                sharedPreferences.edit().putString(SHARED_PREFERENCES_VALUE, json)
                    .apply()
            }
        }
    }

    /**
     * Delete last user interaction from persistent storage.
     */
    suspend fun deleteLastInteraction() {
        metrics.decorate(MethodName.DELETE_LAST_INTERACTION) {
            withContext(coroutineContext) {
                // clear() removes every key in the "LastInteraction" file, not only the
                // interaction entry, so any key added to this file later is wiped as well.
                sharedPreferences.edit().clear().apply()
            }
        }
    }

    /**
     * Listener for login start event. Will reset last interaction on login flow start.
     *
     * @param context api app context
     */
    override suspend fun onLoginStart(context: Context) {
        logger.info("LastInteractionStore", "Clearing persisted last interaction")
        deleteLastInteraction()
    }

    /**
     * Listener for logout event. Will reset last interaction on logout.
     *
     * @param context api app context
     */
    override suspend fun onLogout(context: Context) {
        logger.info("LastInteractionStore", "Clearing persisted last interaction")
        deleteLastInteraction()
    }
}
