package com.amazon.wellness.connectivity.fitnessData

import android.content.Context
import android.content.SharedPreferences
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of LastSyncMetadataStore that uses SharedPreferences as the underlying storage for
 * the last sync metadata records.
 *
 * [SHARED_PREFERENCES_NAME] is used as the name of the shared preferences file containing the
 * last sync metadata records.
 *
 * @param context Android context used to retrieve the shared preferences where last sync metadata
 * records are stored.
 * @param coreMetrics [Metrics] used to track metrics.
 * @param logger [Logger] used to log information messages.
 * @param coroutineContext [CoroutineContext] used to make store operations non-blocking. Uses
 * [Dispatchers.Default] by default.
 */
class SharedPreferencesLastSyncMetadataStore(
    context: Context,
    coreMetrics: Metrics,
    private val logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
) : LastSyncMetadataStore, LifecycleHandler {

    /**
     * Metrics used to track the health of the store.
     */
    private val metrics = ServiceMetrics(coreMetrics, SERVICE_NAME)

    /**
     * Shared preferences used to retrieve all last sync metadata records that are persisted in the
     * store.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    init {
        // Registering in init means the lifecycle hooks below can run as soon as construction
        // finishes, so every field they touch is initialised above this block.
        registerAxleLifecycleHandler(context, this)
    }

    /**
     * {@inheritDoc}
     */
    override suspend fun getLastSyncMetadata(personId: String): String? {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.GET_LAST_SYNC_METADATA
        )
        // Time is measured with wall-clock milliseconds, so a clock change during the call can
        // make the recorded duration wrong or negative.
        val startTime = Date().time
        val syncMetadata = try {
            withContext(coroutineContext) {
                // A person with no stored record yields null, which is returned as is and still
                // counted as a success.
                sharedPreferences.getString(personId, null)
            }
        } catch (e: Throwable) {
            // The error code comes from the exception's simple class name, so an
            // IllegalStateException adds counters "Error.IllegalStateException" and
            // "SuccessRate.Error.IllegalStateException".
            val errorCode = "Error.${e.javaClass.simpleName}"
            metricEvent.addCounter("SuccessRate", 0.0)
            metricEvent.addCounter(errorCode, 1.0)
            metricEvent.addCounter("SuccessRate.$errorCode", 1.0)
            metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
            metrics.metrics.recordMetric(metricEvent, null)
            // The metric is recorded before rethrowing so a failed read still reports its time and
            // error, while the caller sees the original exception.
            throw e
        }
        metricEvent.addCounter("SuccessRate", 1.0)
        metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
        metrics.metrics.recordMetric(metricEvent, null)
        return syncMetadata
    }

    /**
     * {@inheritDoc}
     */
    override suspend fun putLastSyncMetadata(personId: String, syncMetadata: String) {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.PUT_LAST_SYNC_METADATA
        )
        // The duration includes the switch to coroutineContext and back, not just the preference
        // edit.
        val startTime = Date().time
        try {
            withContext(coroutineContext) {
                // apply() queues the disk write and returns at once, so a success metric here
                // means the in-memory map was updated, not that the value reached disk; a later
                // write failure is never counted.
                sharedPreferences.edit().putString(personId, syncMetadata).apply()
            }
        } catch (e: Throwable) {
            val errorCode = "Error.${e.javaClass.simpleName}"
            metricEvent.addCounter("SuccessRate", 0.0)
            metricEvent.addCounter(errorCode, 1.0)
            metricEvent.addCounter("SuccessRate.$errorCode", 1.0)
            metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
            metrics.metrics.recordMetric(metricEvent, null)
            throw e
        }
        metricEvent.addCounter("SuccessRate", 1.0)
        metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
        metrics.metrics.recordMetric(metricEvent, null)
    }

    /**
     * {@inheritDoc}
     */
    override suspend fun deleteAllLastSyncMetadata() {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.DELETE_ALL_LAST_SYNC_METADATA
        )
        val startTime = Date().time
        try {
            withContext(coroutineContext) {
                // clear() drops every key in the file, so all people's metadata goes at once; any
                // other value later stored under this preferences name would be wiped too.
                sharedPreferences.edit().clear().apply()
            }
        } catch (e: Throwable) {
            val errorCode = "Error.${e.javaClass.simpleName}"
            metricEvent.addCounter("SuccessRate", 0.0)
            metricEvent.addCounter(errorCode, 1.0)
            metricEvent.addCounter("SuccessRate.$errorCode", 1.0)
            metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
            metrics.metrics.recordMetric(metricEvent, null)
            throw e
        }
        metricEvent.addCounter("SuccessRate", 1.0)
        metricEvent.addTimer("Time", (Date().time - startTime).toDouble())
        metrics.metrics.recordMetric(metricEvent, null)
    }

    /**
     * All stored metadata is wiped at login start as well as at logout, so no person's sync state
     * survives from one session into the next.
     */
    override suspend fun onLoginStart(context: Context) {
        logger.info(
            "LastSyncMetadataStore",
            "Clearing all persisted last sync metadata for all users"
        )
        // A failure here is rethrown out of the lifecycle hook after its metric is recorded.
        deleteAllLastSyncMetadata()
    }

    override suspend fun onLogout(context: Context) {
        logger.info(
            "LastSyncMetadataStore",
            "Clearing all persisted last sync metadata for all users"
        )
        deleteAllLastSyncMetadata()
    }

    private companion object {

        private const val SERVICE_NAME = "SharedPreferencesLastSyncMetadataStore"
        /**
         * Renaming this file name orphans records already stored under the old name, and they
         * would no longer be cleared on logout.
         */
        private const val SHARED_PREFERENCES_NAME = "OpaqueMetadata"

        /**
         * Internal object to hold all Method names
         */
        private object MethodName {
            const val GET_LAST_SYNC_METADATA = "GetLastSyncMetadata"
            const val PUT_LAST_SYNC_METADATA = "PutLastSyncMetadata"
            const val DELETE_ALL_LAST_SYNC_METADATA = "DeleteAllLastSyncMetadata"
        }
    }
}
