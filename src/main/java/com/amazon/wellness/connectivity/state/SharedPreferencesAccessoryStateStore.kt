/*
 * Persists AccessoryState values as JSON strings in one named SharedPreferences file, one entry
 * per accessory and feature, with keys built as identifier, underscore, feature. Each public
 * suspend method creates a metric event, runs a private worker on coroutineContext, records
 * success or failure counters with elapsed time, and rethrows any failure unchanged. The private
 * workers do the SharedPreferences access and the Jackson conversion, and turn storage and JSON
 * errors into AccessoryStateStoreException. Construction registers login and logout handlers that
 * wipe the whole file. It also starts a subscription that removes one accessory's entries when a
 * Remove device change event names it.
 */
package com.amazon.wellness.connectivity.state

import android.content.Context
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.IOException
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper class for reading, writing and deleting AccessoryState metadata on
 * SharedPreferences.
 */
class SharedPreferencesAccessoryStateStore(
    private val sharedPreferencesName: String,
    context: Context,
    coreMetrics: Metrics,
    private val logger: Logger,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit = { _, _ -> {} },
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
) : AccessoryStateStore {

    // Operation names passed to createMetricEvent, so each public method reports under its own
    // name within the service named by getServiceName.
    private object MethodName {
        const val PUT_ACCESSORY_STATE = "putAccessoryState"
        const val GET_ACCESSORY_STATE = "getAccessoryState"
        const val DELETE_ACCESSORY_STATE = "deleteAccessoryState"
        const val GET_ALL_ACCESSORY_STATES = "getAllAccessoryStates"
        /**
         * Used by the per-accessory deleteAllAccessoryStates(accessoryIdentifier), not by the
         * no-argument overload, which uses DELETE_ALL_ACCESSORY_STATES.
         */
        const val DELETE_ACCESSORY_STATES = "deleteAllAccessoryStatesForAccessory"
        const val DELETE_ALL_ACCESSORY_STATES = "deleteAllAccessoryStates"
    }

    // Metrics for this store are grouped under "SharedPreferences" followed by the preferences
    // name, so a store named "foo" reports as "SharedPreferencesfoo".
    private val metrics: ServiceMetrics =
        ServiceMetrics(coreMetrics, getServiceName(sharedPreferencesName))

    // MODE_PRIVATE keeps the file readable only by this app. Every key in this file is treated as
    // an accessory key by the bulk reads and deletes below.
    private val sharedPreferences = context.getSharedPreferences(
        sharedPreferencesName,
        Context.MODE_PRIVATE
    )

    // jacksonObjectMapper registers the Kotlin module, so Kotlin classes can be read and written
    // by constructor parameters.
    private val mapper: ObjectMapper = jacksonObjectMapper()

    // The lifecycle handlers and the event subscription both run the public delete methods, so
    // their work is metered like any caller's.
    init {
        // Register to delete all state when a user signs in
        lifecycleRegistrationFn(
            context,
            object : LifecycleHandler {
                // Goes through the metered no-argument deleteAllAccessoryStates, so a failure is
                // recorded and then propagates out of this handler to the lifecycle caller.
                override suspend fun onLoginStart(context: Context) {
                    logger.info(
                        LOG_TAG,
                        "Clearing all persisted state for all accessories for $sharedPreferencesName"
                    )
                    deleteAllAccessoryStates()
                }

                // Register to delete all state when a user signs out
                override suspend fun onLogout(context: Context) {
                    logger.info(
                        LOG_TAG,
                        "Clearing all persisted state for all accessories for $sharedPreferencesName"
                    )
                    deleteAllAccessoryStates()
                }
            }
        )

        // Clear the stored state of accessories reported by device change events
        GlobalScope.launch {
            // The subscription is launched in GlobalScope, so it is not cancelled when this store
            // is no longer used. Each removal event removes every feature stored for that accessory.
            receiveDeviceChangeEvents(deviceChangeEventChannel)
        }
    }

    // Returns AccessoryState.UnsetState when nothing is stored for the key. Stored data that
    // cannot be read raises AccessoryStateStoreException instead.
    override suspend fun getAccessoryState(
        accessoryIdentifier: String,
        feature: Int
    ): AccessoryState {
        // The event is created before the work starts, so both the success path and the catch path
        // can add to it and record it exactly once.
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.GET_ACCESSORY_STATE)
        // Wall-clock milliseconds. Time is the difference to a second Date().time taken just
        // before recording.
        val methodStartTimeMs = Date().time

        try {
            // The SharedPreferences read and JSON parsing run on coroutineContext, which is
            // Dispatchers.Default unless the constructor is given another context.
            val state = withContext(coroutineContext) {
                readAccessoryState(accessoryIdentifier, feature)
            }

            // A success records SuccessRate 1.0, so the average of SuccessRate over events gives
            // the fraction of calls that succeeded.
            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            return state
        } catch (exception: Throwable) {
            // For an AccessoryStateStoreException this yields
            // "Error.AccessoryStateStoreException", recorded both alone and as
            // "SuccessRate.Error.AccessoryStateStoreException".
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            throw exception
        }
    }

    // The map is keyed by feature number. An accessory with no entries gives an empty map.
    override suspend fun getAllAccessoryStates(accessoryIdentifier: String): Map<Int, AccessoryState> {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.GET_ALL_ACCESSORY_STATES)
        val methodStartTimeMs = Date().time

        try {
            val state = withContext(coroutineContext) {
                readAllAccessoryStates(accessoryIdentifier)
            }

            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            return state
        } catch (exception: Throwable) {
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            throw exception
        }
    }

    // Writes replace any earlier value stored for the same accessory and feature.
    override suspend fun putAccessoryState(
        accessoryIdentifier: String,
        feature: Int,
        value: AccessoryState
    ) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.PUT_ACCESSORY_STATE)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                writeAccessoryState(accessoryIdentifier, feature, value)
            }

            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)
        } catch (exception: Throwable) {
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            throw exception
        }
    }

    // Removing a key that is not present completes without error and is still counted as a
    // success.
    override suspend fun deleteAccessoryState(accessoryIdentifier: String, feature: Int) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_ACCESSORY_STATE)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                deleteAccessoryStateEntry(accessoryIdentifier, feature)
            }

            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)
        } catch (exception: Throwable) {
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            throw exception
        }
    }

    // Called by the device change subscription as well as by other callers. The key matching is
    // done by deleteAllAccessoryStatesForAccessory.
    suspend fun deleteAllAccessoryStates(accessoryIdentifier: String) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_ACCESSORY_STATES)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                deleteAllAccessoryStatesForAccessory(accessoryIdentifier)
            }

            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)
        } catch (exception: Throwable) {
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            throw exception
        }
    }

    /**
     * Removes all accessory states for all accessories.
     */
    suspend fun deleteAllAccessoryStates() {
        // Also run by the login and logout handlers registered in init.
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_ALL_ACCESSORY_STATES)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                clearAllAccessoryStates()
            }

            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)
        } catch (exception: Throwable) {
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            throw exception
        }
    }

    // Jackson parse failures are rethrown as AccessoryStateStoreException
    private fun deserialize(accessoryIdentifier: String, serializedState: String): AccessoryState {
        return try {
            // Parses the whole string as one AccessoryState. accessoryIdentifier is not used in
            // the message, which uses accessoryRedactedName() instead.
            mapper.readValue(serializedState, AccessoryState::class.java)
        } catch (ex: Exception) {
            // IOException also covers the two Jackson types listed, since both extend it. Any
            // other exception is rethrown as it is, without wrapping.
            when (ex) {
                is IOException,
                is JsonParseException,
                is JsonProcessingException -> {
                    throw AccessoryStateStoreException(
                        "Failed to deserialize stored accessory state for ${accessoryRedactedName()}",
                        ex
                    )
                }

                else -> {
                    throw ex
                }
            }
        }
    }

    private fun readAccessoryState(
        accessoryIdentifier: String,
        feature: Int,
    ): AccessoryState {
        // For identifier "abc" and feature 3 this reads key "abc_3".
        val key = getKeyName(accessoryIdentifier, feature)
        val serialized = try {
            // getString throws ClassCastException when the key holds a non-String value, for
            // example an Int. That case is wrapped below.
            sharedPreferences.getString(key, null)
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException(
                "[getAccessoryState] Error accessing SharedPreferences",
                e
            )
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException(
                "[getAccessoryState] SharedPreferences did not contain a value of the expected type",
                e
            )
        }
        // A missing key means nothing was stored and maps to UnsetState. A present string that
        // fails to parse throws from deserialize instead.
        return if (serialized != null) {
            deserialize(accessoryIdentifier, serialized) ?: AccessoryState.UnsetState
        } else {
            AccessoryState.UnsetState
        }
    }

    private fun deleteAccessoryStateEntry(
        accessoryIdentifier: String,
        feature: Int,
    ) {
        // Uses the same key scheme as writeAccessoryState, so it deletes exactly the entry a put
        // with the same arguments created.
        val key = getKeyName(accessoryIdentifier, feature)
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following read already sees the removal.
            sharedPreferences.edit()
                .remove(key)
                .apply()
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException(
                "[deleteAccessoryState] Error accessing SharedPreferences",
                e
            )
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException(
                "[deleteAccessoryState] SharedPreferences did not contain a value of the expected type",
                e
            )
        }
    }

    // Deletes only keys whose part before the last underscore equals the identifier exactly. Each
    // match gets its own edit and apply.
    private fun deleteAllAccessoryStatesForAccessory(
        accessoryIdentifier: String,
    ) {
        try {
            // With keys "abc_1", "abc_2" and "abc_x_1", identifier "abc" removes the first two.
            // "abc_x_1" belongs to identifier "abc_x" and stays.
            sharedPreferences.all
                .filterKeys { key ->
                    accessoryIdentifier == getAccessoryIdentifier(key)
                }
                .forEach { (key, _) ->
                    sharedPreferences.edit()
                        .remove(key)
                        .apply()
                }
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException(
                "[deleteAllAccessoryStatesForAccessory] Error accessing SharedPreferences",
                e
            )
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException(
                "[deleteAllAccessoryStatesForAccessory] SharedPreferences did not contain a value of the expected type",
                e
            )
        }
    }

    // Runs as one edit.
    private fun clearAllAccessoryStates() {
        try {
            // clear removes every key in this preferences file, including keys not written through
            // getKeyName.
            sharedPreferences.edit()
                .clear()
                .apply()
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException(
                "[deleteAllAccessoryStates] Error accessing SharedPreferences",
                e
            )
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException(
                "[deleteAllAccessoryStates] SharedPreferences did not contain a value of the expected type",
                e
            )
        }
    }

    // Runs for as long as the channel keeps delivering events, inside the GlobalScope coroutine
    // launched in init.
    private suspend fun receiveDeviceChangeEvents(deviceChangeEvents: MessageBus.Channel<DeviceChangeEvent>) {
        deviceChangeEvents.receive { event ->
            val accessory = event.accessory
            // Other event names, and Remove events without an accessory, are ignored.
            if (event.name == DeviceChangeEventName.Remove && accessory != null) {
                logger.info(
                    "AccessoryStateStore",
                    "Clearing all persisted state for removed accessory for $sharedPreferencesName"
                )
                // A failure here is recorded by the metered method and then rethrown inside the
                // receive callback.
                deleteAllAccessoryStates(accessory.identifier)
            }
        }
    }

    /**
     * Gets all persisted [AccessoryState]s for a specific accessory, keyed by feature.
     * Values that are not strings or cannot be deserialized are returned as [AccessoryState.UnsetState].
     * If no states are stored for the accessory, an empty map is returned.
     */
    private fun readAllAccessoryStates(accessoryIdentifier: String): Map<Int, AccessoryState> {
        // Example: for identifier "abc", stored keys "abc_1" and "abc_x_1" give a map with the
        // single key 1, because "abc_x_1" belongs to "abc_x". Only IllegalStateException and
        // ClassCastException are wrapped here. Anything else, including errors from getFeature or
        // deserialize, propagates unchanged.
        try {
            // Keys that belong to other accessories are dropped, and each remaining key
            // becomes its feature. An accessory with nothing stored yields an empty map,
            // not an exception.
            // Filter to only keys matching this accessory and extract features
            return sharedPreferences.all
                .filterKeys { accessoryIdentifier == getAccessoryIdentifier(it) }
                .mapKeys { getFeature(it.key) }
                .mapValues { (_, data) ->
                    (data as? String)
                        ?.let { deserialize(accessoryIdentifier, it) }
                        ?: AccessoryState.UnsetState
                }
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException("[getAllAccessoryStates] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException("[getAllAccessoryStates] SharedPreferences did not contain a value of the expected type", e)
        }
    }

    /**
     * Writes the JSON serialized representation of an [AccessoryState] to SharedPreferences.
     */
    private fun writeAccessoryState(accessoryIdentifier: String, feature: Int, value: AccessoryState) {
        // The same key as readAccessoryState and deleteAccessoryStateEntry, so a later get with
        // the same arguments finds this value.
        val key = getKeyName(accessoryIdentifier, feature)
        val json = try {
            // Serialization happens before any edit is opened, so a value that cannot be converted
            // leaves the stored entry unchanged.
            mapper.writeValueAsString(value)
        } catch (e: JsonProcessingException) {
            // The state could not be serialized to JSON
            throw AccessoryStateStoreException("Failed to serialize accessory state for ${accessoryRedactedName()}", e)
        }
        try {
            // apply makes the new string visible to reads right away, while the disk write
            // finishes in the background.
            sharedPreferences.edit().putString(key, json).apply()
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException("[putAccessoryState] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException("[putAccessoryState] SharedPreferences did not contain a value of the expected type", e)
        }
    }

    companion object {
        private const val LOG_TAG = "AccessoryStateStore"

        /**
         * Plain concatenation with no separator.
         */
        private fun getServiceName(sharedPreferencesName: String) = "SharedPreferences$sharedPreferencesName"

        /**
         * The inverse of getAccessoryIdentifier and getFeature: ("abc", 3) gives "abc_3", and a
         * negative feature such as -3 gives "abc_-3", which getFeature parses back to -3.
         */
        private fun getKeyName(accessoryIdentifier: String, feature: Int) =
            "${accessoryIdentifier}_$feature"

        /**
         * The key "abc_3" gives "abc". Everything before the last underscore is the identifier,
         * so identifiers that contain underscores are kept whole.
         */
        private fun getAccessoryIdentifier(keyName: String) = keyName.substringBeforeLast("_")

        /**
         * toInt throws NumberFormatException when the part after the last underscore is not an
         * integer. A key with no underscore is parsed whole and also throws NumberFormatException.
         */
        private fun getFeature(keyName: String) =
            keyName.substringAfterLast("_").toInt()
    }
}
