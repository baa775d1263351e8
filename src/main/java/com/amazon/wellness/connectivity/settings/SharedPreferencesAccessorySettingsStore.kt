package com.amazon.wellness.connectivity.settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.io.format.settings.DefaultDeviceSettingsDataParser
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import com.amazon.wellness.io.format.settings.data.Setting
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.google.protobuf.GeneratedMessageV3
import com.google.protobuf.InvalidProtocolBufferException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.io.use

/**
 * An implementation of [AccessorySettingsStore] backed by <code>SharedPreferences</code>.
 *
 * The settings of all accessories in a store are kept in one `SharedPreferences` file. The
 * file name is formatted as follows: `com.amazon.wellness.connectivity.settings.[storeName]`.
 *
 * Within that SharedPreferences instance there will be one key for each setting. Key names are
 * formatted as follows: `[accessoryIdentifier]_[SettingFeature number]`. Values are base64-encoded,
 * delimited Protobuf messages.
 *
 * On login start and on logout, this class deletes all settings held in its SharedPreferences file.
 */
class SharedPreferencesAccessorySettingsStore(
    private val storeName: String,
    context: Context,
    coreMetrics: Metrics,
    logger: Logger,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    lifecycleRegistrationFn: (Context, LifecycleHandler) -> (Context) -> Unit = ::registerAxleLifecycleHandler,
    private val coroutineContext: CoroutineContext = Dispatchers.IO
) : AccessorySettingsStore {
    private val sharedPreferencesName =
        "$SHARED_PREFERENCES_PREFIX.${storeName}"
    private val metrics =
        ServiceMetrics(coreMetrics, "AccessorySettingStore.${storeName}")
    private val logger: ScopedLogger =
        ScopedLogger(logger, storeName, "[$storeName]")

    private companion object {
        private const val SHARED_PREFERENCES_PREFIX =
            "com.amazon.wellness.connectivity.settings"
        private const val LOG_TAG = "AccessorySettingsStore"

        private object MethodName {
            const val GET_ACCESSORY_SETTING = "getAccessorySetting"
            const val GET_ALL_ACCESSORY_SETTINGS = "getAllAccessorySettings"
            const val PUT_ACCESSORY_SETTING = "putAccessorySetting"
            const val DELETE_ACCESSORY_SETTING = "deleteAccessorySetting"
            const val DELETE_ACCESSORY_SETTINGS = "deleteAllAccessorySettingsForAccessory"
            const val DELETE_ALL_ACCESSORY_SETTINGS = "deleteAllAccessorySettings"
        }

        /**
         * Gets the key for an accessory and setting feature.
         */
        fun getKeyName(accessoryIdentifier: String, settingFeature: SettingFeatureV1) : String {
            // Keys are the accessory identifier and the feature's protobuf enum number joined by
            // "_". For example, "abc" with feature number 7 becomes "abc_7".
            // getAccessoryIdentifier and getSettingFeature reverse this format.
            return "${accessoryIdentifier}_${settingFeature.number}"
        }

        /**
         * Given a key, get the identifier of the accessory that the caller is requesting settings
         * for.
         */
        fun getAccessoryIdentifier(keyName: String) : String {
            // Splits on the last "_", since the feature number never contains one. For "dev_1_7"
            // this returns "dev_1", the identifier the key was written under.
            return keyName.substringBeforeLast("_")
        }

        /**
         * Given a key, get the setting feature (stored as its integer value) that the caller is
         * requesting settings for.
         */
        fun getSettingFeature(keyName: String) : SettingFeatureV1 {
            // The part after the last "_" must parse as an Int, so a key not in the
            // "[accessoryIdentifier]_[number]" form makes toInt() throw NumberFormatException,
            // which sharedPrefOperation does not wrap. "abc_7" and "dev_1_7" both yield feature
            // number 7.
            return SettingFeatureV1.forNumber(keyName.substringAfterLast("_").toInt())
        }
    }

    /**
     * There is one file per storeName. Two instances created with the same storeName share the
     * same data.
     */
    private val sharedPreferences =
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    init {
        // On both login start and logout, every accessory's settings in this store's file are
        // erased, so no settings carry over between sessions.
        lifecycleRegistrationFn(context, object: LifecycleHandler {
            override suspend fun onLogout(context: Context) {
                logger.info(LOG_TAG,
                    "Clearing all persisted state for all accessories for $sharedPreferencesName")
                deleteAllAccessorySettings()
            }

            override suspend fun onLoginStart(context: Context) {
                logger.info(LOG_TAG,
                    "Clearing all persisted state for all accessories for $sharedPreferencesName")
                deleteAllAccessorySettings()
            }

        })

        // The observer runs in GlobalScope, so it is not tied to this object's lifetime and is
        // never cancelled by this class.
        GlobalScope.launch {
            deviceChangeObserver(this@SharedPreferencesAccessorySettingsStore,
                deviceChangeEventChannel, logger)
        }
    }

    /**
     * Runs the provided block, wrapping SharedPreferences failures in an
     * [AccessorySettingsStoreException].
     */
    private fun <T> sharedPrefOperation(
        methodName: String,
        block: () -> T
    ): T {
        // Only IllegalStateException and ClassCastException are converted. Any other exception
        // from the block, including an AccessorySettingsStoreException thrown inside it,
        // propagates as is.
        try {
            return block.invoke()
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException(
                "[$methodName] Error accessing SharedPreferences", e
            )
        } catch (e: ClassCastException) {
            throw AccessorySettingsStoreException(
                "[$methodName] SharedPreferences did not contain a value of the expected type", e
            )
        }
    }


        override suspend fun <T: GeneratedMessageV3> getAccessorySetting(accessoryIdentifier: String,
        settingFeature: SettingFeatureV1) : Setting<T>? {
            return decorateWithMetricsAndLogging(metrics, MethodName.GET_ACCESSORY_SETTING,
                logger, coroutineContext) {
                sharedPrefOperation(MethodName.GET_ACCESSORY_SETTING) {
                    // A missing key gives null, which let skips, so the method returns null
                    // without attempting deserialization.
                    sharedPreferences.getString(getKeyName(accessoryIdentifier, settingFeature),
                        null)
                }?.let { serializedSetting ->
                    deserializeSetting<T>(settingFeature, serializedSetting)
                }
        }
    }

    /**
     * Gets all the settings for a given accessory.
     *
     * @param accessoryIdentifier device identifier for which settings are fetched.
     *
     * @return a map of setting features to Settings, containing an entry for each setting.
     */
    suspend fun getAllAccessorySettings(accessoryIdentifier: String) :
            Map<SettingFeatureV1, Setting<out GeneratedMessageV3>> {
        return decorateWithMetricsAndLogging(metrics, MethodName.GET_ALL_ACCESSORY_SETTINGS, logger,
            coroutineContext) {
            val entries = sharedPrefOperation(MethodName.GET_ALL_ACCESSORY_SETTINGS) {
                sharedPreferences.all
            }
            val settingMap =
                HashMap<SettingFeatureV1, Setting<out GeneratedMessageV3>>()
            for (entry in entries) {
                // Only String values were written by this class. Entries of any other type are
                // skipped instead of raising ClassCastException.
                if (entry.value is String) {
                    val key = entry.key
                    val accessoryIdentifierForKey = getAccessoryIdentifier(key)
                    //TODO: Does it make sense to enforce this precondition?
                    if (!accessoryIdentifier.equals(accessoryIdentifierForKey)) {
                        // Keys for other accessories share the same file, so they are skipped
                        // before any parsing.
                        continue
                    }
                    val settingFeature = getSettingFeature(key)
                    val setting =
                        deserializeSetting<GeneratedMessageV3>(
                            settingFeature, entry.value as String
                        )
                    //TODO: Does it make sense to enforce these preconditions?
                    require(accessoryIdentifier.equals(setting.settingMetadata.deviceIdentifier))
                    // Entries whose stored feature disagrees with the feature in their key are
                    // dropped silently. This keeps each map entry keyed by the feature the setting
                    // actually describes.
                    if (settingFeature != setting.settingMetadata.feature) {
                        continue
                    }
                    settingMap.put(settingFeature, setting)
                }
            }
            settingMap
        }
    }

    /**
     * Attempts to store settings for a given device.
     *
     * If settings have previously been stored for a device, this function will update previous
     * settings values with the provided values.
     *
     * @param setting setting to put
     *
     * @throws AccessorySettingsStoreException if the store fails to commit the desired changes to
     * underlying storage
     */
    override suspend fun <T: GeneratedMessageV3> putAccessorySetting(
        accessoryIdentifier: String, setting: Setting<T>) {
        decorateWithMetricsAndLogging(metrics, MethodName.PUT_ACCESSORY_SETTING, logger,
            coroutineContext) {

            // The key is built from accessoryIdentifier, but later reads check
            // metadata.deviceIdentifier. Making both agree here keeps getAllAccessorySettings from
            // failing its own require on this entry.
            require(accessoryIdentifier.equals(setting.settingMetadata.deviceIdentifier))

            sharedPrefOperation(MethodName.PUT_ACCESSORY_SETTING) {
                val success = sharedPreferences.edit()
                    .putString(getKeyName(accessoryIdentifier, setting.settingMetadata.feature),
                        serializeSetting(setting))
                    .commit()

                if (!success) {
                    throw AccessorySettingsStoreException(
                        "[${MethodName.PUT_ACCESSORY_SETTING}] Failed to commit change to SharedPreferences"
                    )
                }
            }
        }
    }

    /**
     * Attempts to delete settings for a given device.
     */
    override suspend fun deleteAccessorySetting(accessoryIdentifier: String, settingFeature: SettingFeatureV1) {
        decorateWithMetricsAndLogging(metrics, MethodName.DELETE_ACCESSORY_SETTING, logger,
            coroutineContext) {
            val success = sharedPrefOperation(MethodName.DELETE_ACCESSORY_SETTING) {
                sharedPreferences.edit().remove(getKeyName(accessoryIdentifier, settingFeature)).commit()
            }

            if (!success) {
                throw AccessorySettingsStoreException(
                    "[${MethodName.DELETE_ACCESSORY_SETTING}] Failed to remove setting within SharedPreferences"
                )
            }
        }
    }

    /**
     * Attempts to delete all setting for a given device.
     */
    suspend fun deleteAllAccessorySettings(accessoryIdentifier: String) {
        decorateWithMetricsAndLogging(metrics, MethodName.DELETE_ACCESSORY_SETTINGS, logger,
            coroutineContext) {
            val success = sharedPrefOperation(MethodName.DELETE_ACCESSORY_SETTINGS) {
                val editor = sharedPreferences.edit()
                // The loop reads the stored state as it was before this editor's removals. Nothing
                // is removed until commit() runs, so every removal is applied in one commit.
                for (entry in sharedPreferences.all) {
                    val key = entry.key
                    // Matching uses getAccessoryIdentifier, so the same "_" splitting rule applies
                    // here. Deleting "dev" leaves keys written for "dev_1" in place.
                    if (accessoryIdentifier.equals(getAccessoryIdentifier(key))) {
                        editor.remove(key)
                    }
                }
                val commitSucceeded = editor.commit()
                commitSucceeded
            }

            if (!success) {
                throw AccessorySettingsStoreException(
                    "[${MethodName.DELETE_ACCESSORY_SETTINGS}] Failed to remove setting within SharedPreferences"
                )
            }
        }
    }

    /**
     * Attempts to delete all setting for all devices.
     */
    suspend fun deleteAllAccessorySettings() {
        decorateWithMetricsAndLogging(metrics, MethodName.DELETE_ALL_ACCESSORY_SETTINGS, logger,
            coroutineContext) {
            sharedPrefOperation(MethodName.DELETE_ALL_ACCESSORY_SETTINGS) {
                // Unlike the other writes, a false result from commit() is ignored here and no
                // exception is thrown.
                sharedPreferences.edit().clear().commit()
            }
        }
    }

    /**
     * Internal method for deserializing settings
     *
     * @param settingFeature setting feature
     * @param serializedSetting base64-encoded Protobuf message.
     *
     * @return the deserialized setting
     * @throws AccessorySettingsStoreException if deserialization fails.
     */
    @Throws(AccessorySettingsStoreException::class)
    private suspend fun <T: GeneratedMessageV3> deserializeSetting(settingFeature: SettingFeatureV1,
                                                                   serializedSetting: String):
            Setting<T> {
        try {
            // Stored values are Base64 with NO_WRAP. The bytes hold a length-delimited
            // SettingMetadataV1 followed by the setting body, so the metadata must be read first
            // to leave the stream at the body.
            Base64.decode(serializedSetting, Base64.NO_WRAP).let { data ->
                ByteArrayInputStream(data).use { inputStream ->
                    val settingMetadata = SettingMetadataV1.parseDelimitedFrom(inputStream)
                    return DefaultDeviceSettingsDataParser.parseSetting(inputStream, settingFeature, settingMetadata)
                        ?: throw AccessorySettingsStoreException("Stored accessory setting $settingFeature holds no data")
                }
            }
        } catch (e: InvalidProtocolBufferException) {
            throw AccessorySettingsStoreException(
                message = "Failed to deserialize stored accessory setting $settingFeature",
                cause = e
            )
        }
    }

    /**
     * Internal method for serializing settings: the delimited metadata, then the delimited data,
     * base64-encoded.
     */
    private fun serializeSetting(setting: Setting<*>): String {
        // Metadata is written before data, each length-delimited, so a reader must parse them back
        // in that same order from one stream.
        return ByteArrayOutputStream().use {
            setting.settingMetadata.writeDelimitedTo(it)
            setting.settingData.writeDelimitedTo(it)
            // NO_WRAP keeps the Base64 text on one line with no line breaks inside the stored
            // string.
            Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
        }
    }
}

/**
 * Runs [block] on [coroutineContext] under the store's metrics for [methodName], logging failures.
 */
private suspend inline fun <T> decorateWithMetricsAndLogging(
    metrics: ServiceMetrics,
    methodName: String,
    logger: ScopedLogger,
    coroutineContext: CoroutineContext,
    crossinline block: suspend () -> T
): T = withContext(coroutineContext) {
    metrics.decorate(methodName) {
        try {
            block()
        } catch (e: Exception) {
            logger.error("[$methodName] failed", e)
            throw e
        }
    }
}

/**
 * Deletes the settings of each accessory that a device change event reports as removed.
 */
private suspend fun deviceChangeObserver(
    store: SharedPreferencesAccessorySettingsStore,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>,
    logger: Logger
) {
    deviceChangeEventChannel.receive { event ->
        val accessory = event.accessory
        if (event.name == DeviceChangeEventName.Remove && accessory != null) {
            logger.info("AccessorySettingsStore", "Clearing all persisted settings for removed accessory")
            store.deleteAllAccessorySettings(accessory.identifier)
        }
    }
}
