/*
 * Stores, per accessory identifier, the last completed fitness upload (trace id, sync start and
 * upload complete millis) in a private SharedPreferences file. Every public call wraps a message
 * with a CompletableDeferred and sends it to a single actor coroutine. The caller then suspends on
 * that deferred until the actor replies. Because the actor handles one message at a time, all
 * preference reads and writes are serialized. Each call also records a metric event with a success
 * rate, per-exception error counters and elapsed time. A device change subscription clears a
 * removed accessory's entry, and the login start and logout callbacks wipe every entry.
 */
package com.amazon.wellness.connectivity.fitnessData

import android.content.Context
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The actor runs on coroutineContext, which defaults to Dispatchers.Default. The init block
 * registers this object for lifecycle callbacks and starts consuming deviceChangeEventChannel as
 * soon as it is constructed.
 */
class SharedPreferencesLastCompletedFitnessUploadStore(
    context: Context,
    coreMetrics: Metrics,
    private val logger: Logger,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : LastCompletedFitnessUploadStore, LifecycleHandler {
    /**
     * Each method reads metrics.metrics and metrics.serviceName from this wrapper to create its
     * event, so every event is tagged with SERVICE_NAME.
     */
    private val metrics = ServiceMetrics(coreMetrics, SERVICE_NAME)
    /**
     * Each accessory owns three keys in this file, each made of a prefix plus the accessory
     * identifier (see the companion's key builders).
     */
    private val sharedPrefs =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * To read/write to shared preferences. You must do all reads and writes within the coroutine context
     * to avoid reading/writing while a previous write is being processed.
     */
    private val persistenceActor: SendChannel<PersistenceMessage> =
        GlobalScope.actor(coroutineContext) {
            // Messages are handled strictly in send order, one at a time. The loop ends only when
            // the channel is closed.
            for (msg in channel) {
                when (msg) {
                    is PersistenceMessage.Put -> {
                        val accessoryIdentifier = msg.accessoryIdentifier
                        // All three values go through one editor. apply() updates the in-memory
                        // map at once and writes to disk asynchronously, so a Get processed next
                        // by this actor already sees the new values.
                        sharedPrefs.edit()
                            .putString(
                                getTraceIdKey(accessoryIdentifier),
                                msg.lastCompletedFitnessUpload.traceId
                            )
                            .putLong(
                                getSyncStartKey(accessoryIdentifier),
                                msg.lastCompletedFitnessUpload.syncStartMillis
                            )
                            .putLong(
                                getUploadCompleteKey(accessoryIdentifier),
                                msg.lastCompletedFitnessUpload.uploadCompleteMillis
                            )
                            .apply()
                        logger.debug(
                            LOG_TAG,
                            "Persisted last upload time for $accessoryIdentifier"
                        )
                        // The ack is completed right after apply(), not after the disk write
                        // finishes. A null ack means nobody is waiting; the shown callers always
                        // pass one.
                        msg.ack?.complete(Unit)
                    }
                    is PersistenceMessage.Get -> {
                        val accessoryIdentifier = msg.accessoryIdentifier
                        // This is a var because the let lambda assigns it. It stays null unless
                        // the trace id and both timestamps are found.
                        var lastCompletedFitnessUpload: CompletedFitnessUpload? = null
                        // A missing trace id short-circuits the whole record to null without
                        // reading the timestamps.
                        sharedPrefs.getString(getTraceIdKey(accessoryIdentifier), null)
                            ?.let { traceId ->
                                val syncStartMillis =
                                    sharedPrefs.getLong(
                                        getSyncStartKey(accessoryIdentifier),
                                        Long.MIN_VALUE
                                    )
                                // Long.MIN_VALUE is the missing marker. For example, if
                                // "TraceId-X" exists but "SyncStart-X" does not, getLong returns
                                // Long.MIN_VALUE, an error is logged and the result stays null. A
                                // stored value equal to Long.MIN_VALUE is treated the same way.
                                if (syncStartMillis == Long.MIN_VALUE) {
                                    logger.error(
                                        LOG_TAG,
                                        "Get call has traceId but no sync start for $accessoryIdentifier"
                                    )
                                    // return@let leaves only the lambda, so the ack below is still
                                    // completed (with null) and the caller's await does not hang.
                                    return@let
                                }
                                val uploadCompleteMillis =
                                    sharedPrefs.getLong(
                                        getUploadCompleteKey(accessoryIdentifier),
                                        Long.MIN_VALUE
                                    )
                                if (uploadCompleteMillis == Long.MIN_VALUE) {
                                    logger.error(
                                        LOG_TAG,
                                        "Get call has traceId but no upload complete for $accessoryIdentifier"
                                    )
                                    return@let
                                }
                                lastCompletedFitnessUpload =
                                    CompletedFitnessUpload(
                                        traceId,
                                        syncStartMillis,
                                        uploadCompleteMillis
                                    )
                            }
                        if (lastCompletedFitnessUpload == null) {
                            logger.debug(
                                LOG_TAG,
                                "Get call found no traceId for $accessoryIdentifier"
                            )
                        }
                        // Get's ack is non-null and is completed on every path. A null value means
                        // no complete record exists.
                        msg.ack.complete(lastCompletedFitnessUpload)
                    }
                    is PersistenceMessage.Clear -> {
                        val accessoryIdentifier = msg.accessoryIdentifier
                        // Only this accessory's three keys are removed; other accessories are
                        // untouched, and keys that are absent are simply ignored.
                        sharedPrefs.edit()
                            .remove(getTraceIdKey(accessoryIdentifier))
                            .remove(getSyncStartKey(accessoryIdentifier))
                            .remove(getUploadCompleteKey(accessoryIdentifier))
                            .apply()
                        msg.ack?.complete(Unit)
                    }
                    is PersistenceMessage.ClearAll -> {
                        // clear() drops every key in this preferences file, which means the
                        // records of all accessories.
                        sharedPrefs.edit().clear().apply()
                        msg.ack?.complete(Unit)
                    }
                }
            }
        }

    /**
     * Kotlin runs initializers in declaration order, so persistenceActor already exists before the
     * handler is registered or any device event can trigger a delete.
     */
    init {
        // Registering here is what routes onLoginStart and onLogout to this store.
        registerAxleLifecycleHandler(context, this)
        // The subscription runs in GlobalScope rather than on coroutineContext, independent of any
        // caller's scope. Its receive lambda must be suspending, since it calls
        // deleteLastCompletedFitnessUpload.
        GlobalScope.launch {
            deviceChangeEventChannel.receive { deviceChangeEvent ->
                // Remove any data we may have persisted for this accessory
                if (deviceChangeEvent.name == DeviceChangeEventName.Remove) {
                    // Remove events that carry no accessory are ignored.
                    deviceChangeEvent.accessory?.let {
                        logger.info(LOG_TAG,
                            "Clearing persisted last completed fitness upload for removed accessory")
                        deleteLastCompletedFitnessUpload(it.identifier)
                    }
                }
            }
        }
    }

    /**
     * Sends a Get and suspends until the actor replies. It returns null when no complete record is
     * stored. Any exception is counted in the metric event and then rethrown to the caller.
     */
    suspend fun getLastCompletedFitnessUpload(accessoryIdentifier: String): CompletedFitnessUpload? {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.GET_LAST_COMPLETED_FITNESS_UPLOAD
        )
        // Wall-clock milliseconds. The timer therefore covers both the wait in the actor's queue
        // and the preference read.
        val startTimeMillis = Date().time
        try {
            val lastCompletedFitnessUpload = try {
                val deferred = CompletableDeferred<CompletedFitnessUpload?>()
                persistenceActor.send(PersistenceMessage.Get(accessoryIdentifier, deferred))
                deferred.await()
            } catch (e: Throwable) {
                // For example, an IllegalStateException yields the counters SuccessRate=0,
                // Error.IllegalStateException=1 and SuccessRate.Error.IllegalStateException=1.
                val errorKey = "$ERROR_METRIC_KEY_PREFIX${e.javaClass.simpleName}"
                metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 0.0)
                metricEvent.addCounter(errorKey, 1.0)
                metricEvent.addCounter("${SUCCESS_RATE_METRIC_KEY}.$errorKey", 1.0)
                throw e
            }
            // The success counter is only added once await has returned a value.
            metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 1.0)
            return lastCompletedFitnessUpload
        } finally {
            // The nested finally makes recordMetric run even if computing or adding the timer
            // throws, so an event is recorded on success and on failure alike.
            try {
                val endTimeMillis = Date().time
                val metricEventTime = endTimeMillis - startTimeMillis
                metricEvent.addTimer(TIME_METRIC_KEY, metricEventTime)
            } finally {
                metrics.metrics.recordMetric(metricEvent, null)
            }
        }
    }

    /**
     * Returns only after the actor has applied the edit, so a later get on this store sees the new
     * record.
     */
    override suspend fun putLastCompletedFitnessUpload(accessoryIdentifier: String, lastCompletedFitnessUpload: CompletedFitnessUpload) {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.PUT_LAST_COMPLETED_FITNESS_UPLOAD
        )
        val startTimeMillis = Date().time
        try {
            try {
                val deferred = CompletableDeferred<Unit>()
                persistenceActor.send(
                    PersistenceMessage.Put(
                        accessoryIdentifier = accessoryIdentifier,
                        lastCompletedFitnessUpload = lastCompletedFitnessUpload,
                        deferred
                    )
                )
                // It waits for the actor's acknowledgement; the same metric pattern as get applies
                // here.
                deferred.await()
            } catch (e: Throwable) {
                val errorKey = "$ERROR_METRIC_KEY_PREFIX${e.javaClass.simpleName}"
                metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 0.0)
                metricEvent.addCounter(errorKey, 1.0)
                metricEvent.addCounter("${SUCCESS_RATE_METRIC_KEY}.$errorKey", 1.0)
                throw e
            }
            metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 1.0)
        } finally {
            try {
                val endTimeMillis = Date().time
                val metricEventTime = endTimeMillis - startTimeMillis
                metricEvent.addTimer(TIME_METRIC_KEY, metricEventTime)
            } finally {
                metrics.metrics.recordMetric(metricEvent, null)
            }
        }
    }

    /**
     * Removes one accessory's three keys through a Clear message. The device Remove subscription
     * in init calls this.
     */
    suspend fun deleteLastCompletedFitnessUpload(accessoryIdentifier: String) {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.DELETE_LAST_COMPLETED_FITNESS_UPLOAD
        )
        val startTimeMillis = Date().time
        try {
            try {
                val deferred = CompletableDeferred<Unit>()
                persistenceActor.send(PersistenceMessage.Clear(accessoryIdentifier, deferred))
                deferred.await()
            } catch (e: Throwable) {
                val errorKey = "$ERROR_METRIC_KEY_PREFIX${e.javaClass.simpleName}"
                metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 0.0)
                metricEvent.addCounter(errorKey, 1.0)
                metricEvent.addCounter("${SUCCESS_RATE_METRIC_KEY}.$errorKey", 1.0)
                throw e
            }
            metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 1.0)
        } finally {
            try {
                val endTimeMillis = Date().time
                val metricEventTime = endTimeMillis - startTimeMillis
                metricEvent.addTimer(TIME_METRIC_KEY, metricEventTime)
            } finally {
                metrics.metrics.recordMetric(metricEvent, null)
            }
        }
    }

    /**
     * Sends ClearAll, which empties the whole preferences file, and waits until the actor has done
     * so.
     */
    suspend fun deleteAllLastCompletedFitnessUpload() {
        val metricEvent = metrics.metrics.createMetricEvent(
            metrics.serviceName,
            MethodName.DELETE_ALL_LAST_COMPLETED_FITNESS_UPLOAD
        )
        val startTimeMillis = Date().time
        try {
            try {
                val deferred = CompletableDeferred<Unit>()
                persistenceActor.send(PersistenceMessage.ClearAll(deferred))
                deferred.await()
            } catch (e: Throwable) {
                val errorKey = "$ERROR_METRIC_KEY_PREFIX${e.javaClass.simpleName}"
                metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 0.0)
                metricEvent.addCounter(errorKey, 1.0)
                metricEvent.addCounter("${SUCCESS_RATE_METRIC_KEY}.$errorKey", 1.0)
                throw e
            }
            metricEvent.addCounter(SUCCESS_RATE_METRIC_KEY, 1.0)
        } finally {
            try {
                val endTimeMillis = Date().time
                val metricEventTime = endTimeMillis - startTimeMillis
                metricEvent.addTimer(TIME_METRIC_KEY, metricEventTime)
            } finally {
                metrics.metrics.recordMetric(metricEvent, null)
            }
        }
    }

    /**
     * Wipes every accessory's record when a login starts, exactly as onLogout does, so no record
     * carries over across that boundary.
     */
    override suspend fun onLoginStart(context: Context) {
        logger.info(LOG_TAG,
            "Clearing all persisted last completed fitness upload for all accessories")
        deleteAllLastCompletedFitnessUpload()
    }

    override suspend fun onLogout(context: Context) {
        logger.info(LOG_TAG,
            "Clearing all persisted last completed fitness upload for all accessories")
        deleteAllLastCompletedFitnessUpload()
    }

    /**
     * Requests handled by the actor. Get's ack is mandatory because the caller needs the value
     * back, while the others accept null when no reply is wanted.
     */
    private sealed class PersistenceMessage {
        data class Put(
            val accessoryIdentifier: String,
            val lastCompletedFitnessUpload: CompletedFitnessUpload,
            val ack: CompletableDeferred<Unit>?
        ) : PersistenceMessage()

        data class Get(
            val accessoryIdentifier: String,
            val ack: CompletableDeferred<CompletedFitnessUpload?>
        ) : PersistenceMessage()

        data class Clear(
            val accessoryIdentifier: String,
            val ack: CompletableDeferred<Unit>?
        ) : PersistenceMessage()

        data class ClearAll(val ack: CompletableDeferred<Unit>?) : PersistenceMessage()
    }

    private companion object {
        /**
         * The service name attached to every metric event this store records.
         */
        private const val SERVICE_NAME = "SharedPreferencesLastSuccessfulSyncStore"
        private const val LOG_TAG = "LastCompletedFitnessUploadStore"

        private const val TIME_METRIC_KEY = "Time"
        private const val SUCCESS_RATE_METRIC_KEY = "SuccessRate"
        private const val ERROR_METRIC_KEY_PREFIX = "Error."

        private const val SHARED_PREFERENCES_NAME = "LastCompletedFitnessUpload"
        /**
         * For an accessory "A1" the three keys are "TraceId-A1", "SyncStart-A1" and
         * "UploadComplete-A1". Every Put, Get and Clear must build keys through these helpers so
         * that they match.
         */
        private const val SHARED_PREFERENCES_TRACE_ID_KEY_PREFIX = "TraceId-"
        private const val SHARED_PREFERENCES_SYNC_START_KEY_PREFIX = "SyncStart-"
        private const val SHARED_PREFERENCES_UPLOAD_COMPLETE_KEY_PREFIX = "UploadComplete-"

        private fun getTraceIdKey(accessoryId: String): String {
            return "$SHARED_PREFERENCES_TRACE_ID_KEY_PREFIX$accessoryId"
        }

        private fun getSyncStartKey(accessoryId: String): String {
            return "$SHARED_PREFERENCES_SYNC_START_KEY_PREFIX$accessoryId"
        }

        private fun getUploadCompleteKey(accessoryId: String): String {
            return "$SHARED_PREFERENCES_UPLOAD_COMPLETE_KEY_PREFIX$accessoryId"
        }

        /**
         * Operation names passed to createMetricEvent, one for each public store method.
         */
        private object MethodName {
            const val PUT_LAST_COMPLETED_FITNESS_UPLOAD = "PutLastCompletedFitnessUpload"
            const val GET_LAST_COMPLETED_FITNESS_UPLOAD = "GetLastCompletedFitnessUpload"
            const val DELETE_LAST_COMPLETED_FITNESS_UPLOAD = "DeleteLastCompletedFitnessUpload"
            const val DELETE_ALL_LAST_COMPLETED_FITNESS_UPLOAD =
                "DeleteAllLastCompletedFitnessUpload"
        }
    }
}
