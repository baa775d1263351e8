/*
 * Persists one device configuration per accessory as a JSON string in SharedPreferences, keyed by
 * the accessory identifier. A write copies the protocol Device.DeviceConfiguration into the local
 * DeviceConfiguration data class and serializes it with Jackson. A read parses that JSON back and
 * rebuilds the protocol message from its needsSetup and needsAssistantOverride flags. Each public
 * operation runs inside metrics.decorate under its method name. Preference access goes through
 * sharedPrefOperation, so preference-state errors, wrong-type values and JSON failures all surface
 * as DeviceConfigurationStoreException.
 */
package com.amazon.wellness.connectivity.listeners.session

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting

import com.amazon.alexa.accessory.protocol.Device
import com.amazon.wellness.connectivity.reactNative.DeviceConfiguration
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.io.IOException

/**
 * [DeviceConfigurationStore] that uses a [SharedPreferences] behind-the-scenes.
 */
internal class SharedPreferencesDeviceConfigurationStore
/**
 * The primary constructor is visible for tests and takes any SharedPreferences instance directly,
 * so it never opens the default file.
 */
@VisibleForTesting
constructor(
    private val sharedPreferences: SharedPreferences,
    coreMetrics: Metrics,
) : DeviceConfigurationStore {
    // The production constructor opens the fixed-name file in MODE_PRIVATE through the application
    // context, so every instance built this way shares the same stored entries.
    constructor(context: Context, coreMetrics: Metrics) : this(
        context.applicationContext.getSharedPreferences(
            DEFAULT_SHARED_PREFS_DEVICE_CONFIGURATION_STORE_NAME,
            Context.MODE_PRIVATE,
        ),
        coreMetrics,
    )

    // Metrics are reported under the service name "DeviceConfigurationStore", with Get, Put or
    // Delete as the method.
    private val metrics = ServiceMetrics(coreMetrics, StoreMetrics.SERVICE_NAME)
    // A single mapper with the Kotlin module is reused for reads and writes; the module lets
    // Jackson construct the Kotlin data class through its constructor.
    private val mapper: ObjectMapper = jacksonObjectMapper()

    override suspend fun getDeviceConfiguration(accessoryIdentifier: String): Device.DeviceConfiguration? {
        metrics.decorate(StoreMetrics.Methods.GET_STATUS) {
            val rawConfig = sharedPrefOperation(StoreMetrics.Methods.GET_STATUS) {
                try {
                    // getString throws ClassCastException when the key holds a non-String value,
                    // and it returns the null default when the key is absent.
                    sharedPreferences.getString(accessoryIdentifier, null)
                } catch (ex: ClassCastException) {
                    throw DeviceConfigurationStoreException(
                        "Shared preferences contained a non-String configuration value " +
                            "for accessory ${accessoryRedactedName()}",
                        ex,
                    )
                }
            }

            // A missing key means no configuration has been stored, so the method returns null;
            // only a present string is parsed.
            return if (rawConfig != null) {
                try {
                    // This return ends getDeviceConfiguration directly from inside the decorate
                    // lambda.
                    val jsonObject = mapper.readValue(rawConfig, DeviceConfiguration::class.java)
                    return Device.DeviceConfiguration.newBuilder()
                        .setNeedsSetup(jsonObject.needsSetup)
                        .setNeedsAssistantOverride(jsonObject.needsAssistantOverride)
                        .build()
                } catch (ex: Exception) {
                    // In Jackson, parse and processing exceptions are both IOException subclasses,
                    // so every read failure is wrapped; other exceptions, such as runtime errors,
                    // propagate unchanged.
                    when (ex) {
                        is IOException, is JsonParseException, is JsonProcessingException -> throw DeviceConfigurationStoreException(
                            "Failed to deserialize device configuration for accessory ${accessoryRedactedName()}",
                            ex,
                        )

                        else -> throw ex
                    }
                }
            } else {
                null
            }
        }
    }

    override suspend fun putDeviceConfiguration(
        accessoryIdentifier: String,
        deviceConfiguration: Device.DeviceConfiguration,
    ) {
        metrics.decorate(StoreMetrics.Methods.PUT_STATUS) {
            // Only the two flags are persisted, so a later read rebuilds a message with just
            // needsSetup and needsAssistantOverride set.
            val newValue = try {
                mapper.writeValueAsString(
                    DeviceConfiguration(
                        deviceConfiguration.needsSetup,
                        deviceConfiguration.needsAssistantOverride,
                    ),
                )
            } catch (ex: JsonProcessingException) {
                throw DeviceConfigurationStoreException(
                    "Failed to serialize device configuration for accessory ${accessoryRedactedName()}",
                    ex,
                )
            }

            // Serialization finishes before the preferences are touched, so a failed conversion
            // leaves the stored value unchanged. apply() updates memory at once, writes to disk in
            // the background and replaces any earlier entry for this identifier.
            sharedPrefOperation(StoreMetrics.Methods.PUT_STATUS) {
                sharedPreferences
                    .edit()
                    .putString(accessoryIdentifier, newValue)
                    .apply()
            }
        }
    }

    /**
     * Delete device configuration stored for the Accessory with [accessoryIdentifier].
     * Returns immediately.
     */
    suspend fun deleteDeviceConfiguration(accessoryIdentifier: String) {
        // Removing a key that is not stored does nothing, so deleting twice is harmless.
        metrics.decorate(StoreMetrics.Methods.DELETE_STATUS) {
            sharedPrefOperation(StoreMetrics.Methods.DELETE_STATUS) {
                sharedPreferences
                    .edit()
                    .remove(accessoryIdentifier)
                    .apply()
            }
        }
    }

    /**
     * Helper function to execute a [SharedPreferences] operation and handle possible Exceptions by throwing
     * [DeviceConfigurationStoreException]s.
     */
    private inline fun <reified T> sharedPrefOperation(
        methodName: String,
        operation: () -> T,
    ): T {
        // Only IllegalStateException is caught, and its message gets the method name as a prefix,
        // for example "[Get] Error accessing SharedPreferences". Every other exception passes
        // through as thrown, including store exceptions raised inside the operation.
        return try {
            operation.invoke()
        } catch (ex: IllegalStateException) {
            throw DeviceConfigurationStoreException(
                "[$methodName] Error accessing SharedPreferences",
                ex,
            )
        }
    }

    companion object {
        /**
         * This is the name of the backing preferences file; changing it would leave configurations
         * saved under the old name unreadable by this store.
         */
        private const val DEFAULT_SHARED_PREFS_DEVICE_CONFIGURATION_STORE_NAME =
            "com.amazon.wellness.connectivity.session.DeviceConfigurationStore"

        private object StoreMetrics {
            const val SERVICE_NAME = "DeviceConfigurationStore"

            object Methods {
                const val DELETE_STATUS = "Delete"
                const val GET_STATUS = "Get"
                const val PUT_STATUS = "Put"
            }
        }
    }
}
