package com.amazon.wellness.connectivity.state

import android.content.Context
import com.amazon.wellness.connectivity.DeviceChangeEvent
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

    private object MethodName {
        const val PUT_ACCESSORY_STATE = "putAccessoryState"
        const val GET_ACCESSORY_STATE = "getAccessoryState"
        const val DELETE_ACCESSORY_STATE = "deleteAccessoryState"
        const val GET_ALL_ACCESSORY_STATES = "getAllAccessoryStates"
        const val DELETE_ACCESSORY_STATES = "deleteAllAccessoryStatesForAccessory"
        const val DELETE_ALL_ACCESSORY_STATES = "deleteAllAccessoryStates"
    }

    // The service name is "SharedPreferences" followed by the file name. For example, "Foo" gives
    // "SharedPreferencesFoo", which keeps metrics separate per store file.
    private val metrics: ServiceMetrics =
        ServiceMetrics(coreMetrics, getServiceName(sharedPreferencesName))

    // MODE_PRIVATE keeps this file readable only by the calling app.
    private val sharedPreferences = context.getSharedPreferences(
        sharedPreferencesName,
        Context.MODE_PRIVATE
    )

    private val mapper: ObjectMapper = jacksonObjectMapper()

    init {
        // Register to delete all state when a user signs in
        lifecycleRegistrationFn(
            context,
            object : LifecycleHandler {
                // The store is cleared on both login start and logout, so state never carries over
                // from one account to another.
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
            // is no longer used. Each event removes every feature stored for that accessory.
            deviceChangeEventChannel.subscribe { event ->
                deleteAllAccessoryStates(event.accessoryIdentifier)
            }
        }
    }

    override suspend fun getAccessoryState(
        accessoryIdentifier: String,
        feature: Int
    ): AccessoryState {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.GET_ACCESSORY_STATE)
        // Elapsed time is wall-clock milliseconds. It includes the switch to coroutineContext as
        // well as the storage work.
        val methodStartTimeMs = Date().time

        try {
            // Blocking preference reads and JSON parsing run on coroutineContext, which defaults
            // to Dispatchers.Default, instead of on the caller's dispatcher.
            val state = withContext(coroutineContext) {
                val serializedState = sharedPrefOperation(MethodName.GET_ACCESSORY_STATE) {
                    sharedPreferences.getString(getKeyName(accessoryIdentifier, feature), null)
                }
                // A missing key throws IllegalStateException here. This check sits outside
                // sharedPrefOperation, so the caller gets it unwrapped and the metric records it
                // as Error.IllegalStateException.
                checkNotNull(serializedState) { "No accessory state stored for this feature" }
                deserialize(accessoryIdentifier, serializedState)
            }

            event.addCounter("SuccessRate", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            return state
        } catch (exception: Throwable) {
            // The metric name comes from the exception class. For example, an
            // AccessoryStateStoreException adds "Error.AccessoryStateStoreException" and
            // "SuccessRate.Error.AccessoryStateStoreException", each with a count of 1.
            val error = "Error.${exception.javaClass.simpleName}"
            event.addCounter("SuccessRate", 0.0)
            event.addCounter(error, 1.0)
            event.addCounter("SuccessRate.$error", 1.0)
            event.addTimer("Time", (Date().time - methodStartTimeMs))
            metrics.metrics.recordMetric(event, null)

            // The original exception is rethrown after the failure metric is recorded, so callers
            // see the same error type they would without metrics.
            throw exception
        }
    }

    override suspend fun getAllAccessoryStates(accessoryIdentifier: String): Map<Int, AccessoryState> {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.GET_ALL_ACCESSORY_STATES)
        val methodStartTimeMs = Date().time

        try {
            val state = withContext(coroutineContext) {
                val entries = sharedPrefOperation(MethodName.GET_ALL_ACCESSORY_STATES) { sharedPreferences.all }
                // Only keys whose part before the first underscore equals accessoryIdentifier are
                // kept. If none match, the result is an empty map, not an error.
                entries.filterKeys { getAccessoryIdentifier(it) == accessoryIdentifier }
                    .map { (keyName, serializedState) ->
                        getFeature(keyName) to deserialize(accessoryIdentifier, serializedState as String)
                    }
                    .toMap()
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

    override suspend fun putAccessoryState(
        accessoryIdentifier: String,
        feature: Int,
        value: AccessoryState
    ) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.PUT_ACCESSORY_STATE)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                // Serialization runs before the edit, so a Jackson failure here leaves the stored
                // value untouched and is not wrapped by sharedPrefOperation.
                val serializedState = mapper.writeValueAsString(value)
                sharedPrefOperation(MethodName.PUT_ACCESSORY_STATE) {
                    // apply updates the in-memory map at once and writes to disk asynchronously. A
                    // recorded success therefore does not guarantee the value has reached disk
                    // yet.
                    sharedPreferences.edit()
                        .putString(getKeyName(accessoryIdentifier, feature), serializedState)
                        .apply()
                }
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

    override suspend fun deleteAccessoryState(accessoryIdentifier: String, feature: Int) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_ACCESSORY_STATE)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                sharedPrefOperation(MethodName.DELETE_ACCESSORY_STATE) {
                    sharedPreferences.edit()
                        .remove(getKeyName(accessoryIdentifier, feature))
                        .apply()
                }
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

    suspend fun deleteAllAccessoryStates(accessoryIdentifier: String) {
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_ACCESSORY_STATES)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                sharedPrefOperation(MethodName.DELETE_ACCESSORY_STATES) {
                    // All matching removals go through one editor, so they are applied together in
                    // a single apply.
                    val editor = sharedPreferences.edit()
                    // The keys are read from a snapshot taken before the editor applies, so
                    // removing entries does not disturb this iteration.
                    sharedPreferences.all.keys
                        .filter { getAccessoryIdentifier(it) == accessoryIdentifier }
                        .forEach { editor.remove(it) }
                    editor.apply()
                }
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
        val event = metrics.metrics.createMetricEvent(metrics.serviceName, MethodName.DELETE_ALL_ACCESSORY_STATES)
        val methodStartTimeMs = Date().time

        try {
            withContext(coroutineContext) {
                sharedPrefOperation(MethodName.DELETE_ALL_ACCESSORY_STATES) {
                    // clear removes every key in this preferences file, which covers the state of
                    // every accessory.
                    sharedPreferences.edit().clear().apply()
                }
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
            mapper.readValue(serializedState, AccessoryState::class.java)
        } catch (ex: Exception) {
            // JsonParseException and JsonProcessingException are both IOException subtypes, so the
            // first branch catches every Jackson read failure. Any other exception is rethrown as
            // is.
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

    // Only IllegalStateException and ClassCastException are wrapped, each tagged with the
    // operation name. Every other exception passes through unchanged.
    private fun <T> sharedPrefOperation(name: String, block: () -> T): T {
        try {
            return block()
        } catch (e: IllegalStateException) {
            throw AccessoryStateStoreException(
                "[$name] Error accessing SharedPreferences",
                e
            )
        } catch (e: ClassCastException) {
            throw AccessoryStateStoreException(
                "[$name] SharedPreferences did not contain a value of the expected type",
                e
            )
        }
    }

    companion object {
        private const val LOG_TAG = "AccessoryStateStore"

        private fun getServiceName(sharedPreferencesName: String) = "SharedPreferences$sharedPreferencesName"

        /**
         * Keys take the form "<accessoryIdentifier>_<feature>". For example, ("abc", 3) becomes
         * "abc_3", which getAccessoryIdentifier and getFeature split apart again.
         */
        private fun getKeyName(accessoryIdentifier: String, feature: Int) =
            "${accessoryIdentifier}_$feature"

        /**
         * With limit 2, the key "abc_3" splits into "abc" and "3". Everything after the first
         * underscore stays in the second part.
         */
        private fun getAccessoryIdentifier(keyName: String) = keyName.split("_", limit = 2)[0]

        /**
         * toInt throws NumberFormatException when the part after the first underscore is not an
         * integer. A key with no underscore makes index 1 throw IndexOutOfBoundsException.
         */
        private fun getFeature(keyName: String) =
            keyName.split("_", limit = 2)[1].toInt()
    }
}
