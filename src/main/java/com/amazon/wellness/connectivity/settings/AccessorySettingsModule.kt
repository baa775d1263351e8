/*
 * A React Native bridge module that lets JavaScript read, update and listen to accessory settings.
 * Each React method launches a coroutine on the background context and settles the Promise it was
 * given. Listener registration subscribes one callback per SettingFeatureV1 value through the
 * handler and keeps the returned deregistration functions under a mutex. Explicit deregistration
 * and module teardown run those functions and clear the list. The retrieve and update methods
 * first convert the React inputs (a map to an Accessory, an int to a feature, base64 strings to
 * protobuf) and then delegate to the handler.
 */
package com.amazon.wellness.connectivity.settings

import android.util.Base64
import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.io.format.settings.DefaultDeviceSettingsDataParser
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import com.amazon.wellness.io.format.settings.data.InvalidAccessorySettingException
import com.amazon.wellness.io.format.settings.data.Setting
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.protobuf.GeneratedMessageV3
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AccessorySettingsModule(
    private val reactContext: ReactApplicationContext,
    private val objectMapper: ObjectMapper,
    private val accessorySettingsHandler: AccessorySettingsHandler,
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {
    /**
     * Serializes registration and deregistration so that the emptiness check and the list changes
     * never interleave across coroutines.
     */
    private val eventEmitterMutex = Mutex()
    /**
     * A non-empty list means a listener is currently registered; after a successful registration
     * it holds one entry per SettingFeatureV1 value.
     */
    private val deregisterListenerFns = mutableListOf<suspend () -> Unit>()

    @ReactMethod
    fun registerListener(promise: Promise) = launch(backgroundCoroutineContext) {
        eventEmitterMutex.withLock {
            // Only one registration is allowed at a time, so a second call rejects instead of
            // adding duplicate subscriptions. The return leaves the launch block, and because
            // withLock is inline, the lock is still released.
            if (deregisterListenerFns.isNotEmpty()) {
                AxleLog.error("AxleDeviceSettings", "Unable to register listener since one is already registered")
                promise.reject(IllegalStateException("Only a single, registered listener is allowed"))
                return@launch
            }
            // One emitter instance is shared by every feature subscription created in the loop
            // below.
            val syncEventEmitter = AccessorySettingsReactEventEmitter(reactContext)
            SettingFeatureV1.values().forEach { settingFeature ->
                val deregisterListenerFn = accessorySettingsHandler.registerAccessorySettingListener(settingFeature) { accessory, setting ->
                    syncEventEmitter.emit(accessory, setting)
                }
                deregisterListenerFns.add(deregisterListenerFn)
            }
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun deregisterListener(promise: Promise) = launch(backgroundCoroutineContext) {
        deregisterListener()
        promise.resolve(null)
    }

    @ReactMethod
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // Runs in GlobalScope rather than this module's scope, so the deregistration coroutine is
        // not tied to the module's own coroutine scope after the super call.
        GlobalScope.launch(backgroundCoroutineContext) {
            AxleLog.info("AxleDeviceSettings", "onCatalystInstanceDestroy() occurred; deregistering all AccessorySettingListeners")
            deregisterListener()
        }
    }

    /**
     * Calls each stored function in insertion order and then empties the list. With an empty list
     * this is a no-op, so repeated calls, or a teardown after an explicit deregister, do nothing
     * further.
     */
    private suspend fun deregisterListener() {
        eventEmitterMutex.withLock {
            deregisterListenerFns.forEach { it() }
            deregisterListenerFns.clear()
        }
    }

    @ReactMethod
    fun retrieveAccessorySetting(accessory: ReadableMap, feature: Int, promise: Promise) = launch(backgroundCoroutineContext) {
        AxleLog.debug("AxleDeviceSettings", "retrieveAccessorySetting for ${accessory.accessoryRedactedName()} for settingFeature $feature")
        try {
            val result: Setting<GeneratedMessageV3> = accessorySettingsHandler.retrieveAccessorySetting(
                accessory.toAccessory(),
                feature.deserializeFeatureFromReact(
                )
            )
            promise.resolve(result.serializeForReact())
        } catch (ex: Exception) {
            AxleLog.error("AxleDeviceSettings", "Unable to retrieve accessory setting for accessory: ${accessory.accessoryRedactedName()} and settingFeature: $feature", ex)
            promise.reject(ex)
        }
    }

    /**
     * This method updates a setting for a given [accessory] and [feature].
     *
     * To properly update an accessory's setting, it requires a base64, delimited
     * [SettingMetadataV1] and base64 setting data.
     * On failure, the promise will be rejected with an exception.
     */

    @ReactMethod
    fun updateAccessorySetting(
        accessory: ReadableMap,
        feature: Int,
        existingMetadata: String,
        newSettingData: String,
        updateOptions: ReadableMap,
        promise: Promise
    ) = launch(backgroundCoroutineContext) {
        AxleLog.debug("AxleDeviceSettings", "updateAccessorySetting for ${accessory.accessoryRedactedName()} for settingFeature: $feature")
        try {
            // Every input is converted before the handler is called. A bad feature number,
            // malformed base64 or unparsable protobuf therefore rejects the promise without any
            // update being attempted.
            val deviceAccessory = accessory.toAccessory()
            val settingFeature = feature.deserializeFeatureFromReact()
            val settingMetadata = existingMetadata.deserializeSettingMetadataFromReact()
            // Depends on the two values above, because the parser needs the feature and the
            // metadata to decode the payload.
            val formedData = newSettingData.deserializeSettingDataFromReact(settingFeature, settingMetadata)
            val internalUpdateOptions = updateOptions.toDeviceSettingsUpdateOptions()
            this@AccessorySettingsModule.accessorySettingsHandler.updateAccessorySetting(
                deviceAccessory,
                settingMetadata,
                formedData,
                updateOptions = internalUpdateOptions
            )
            promise.resolve(null)
        } catch (ex: Exception) {
            AxleLog.error("AxleDeviceSettings", "Unable to update accessory setting for accessory: ${accessory.accessoryRedactedName()} and settingFeature: $feature", ex)
            promise.reject(ex)
        }
    }

    /**
     * The protobuf enum's forNumber returns null for any number that is not a defined
     * SettingFeatureV1 value, and that null is turned into an InvalidAccessorySettingException.
     */
    private fun Int.deserializeFeatureFromReact(): SettingFeatureV1 = SettingFeatureV1.forNumber(this) ?: throw InvalidAccessorySettingException("Unable to deserialize invalid SettingFeature $this")
    /**
     * The decoded bytes must hold a length-prefixed message, which parseDelimitedFrom reads as a
     * varint length followed by that many bytes.
     */
    private fun String.deserializeSettingMetadataFromReact(): SettingMetadataV1 = SettingMetadataV1.parseDelimitedFrom(
        ByteArrayInputStream(Base64.decode(this, Base64.DEFAULT))
    )
    /**
     * The parser chooses how to decode the bytes from the feature and the metadata. A null result
     * or null settingData becomes an InvalidAccessorySettingException.
     */
    private suspend fun String.deserializeSettingDataFromReact(settingFeature: SettingFeatureV1, settingMetadata: SettingMetadataV1): GeneratedMessageV3 {
        return DefaultDeviceSettingsDataParser.parseSetting<GeneratedMessageV3>(ByteArrayInputStream(Base64.decode(this, Base64.DEFAULT)), settingFeature, settingMetadata)?.settingData
            ?: throw InvalidAccessorySettingException("Could not decode base64 setting data for settingFeature: $settingFeature")
    }

    private fun ReadableMap.toDeviceSettingsUpdateOptions(): UpdateOptions {
        // If the key is absent, null is passed and UpdateOptions.build decides the behavior. If
        // the key is present, getBoolean expects a boolean value.
        val deliverOnReconnect = if (hasKey("deliverOnReconnect")) {
            getBoolean("deliverOnReconnect")
        } else {
            null
        }
        return UpdateOptions.build(deliverOnReconnect = deliverOnReconnect)
    }

    /**
     * Both failure kinds are logged together with the raw map and then rethrown, so the calling
     * React method rejects its promise with the original exception.
     */
    private fun ReadableMap.toAccessory(): Accessory {
        return try {
            // Conversion failures are reported as IOException
            val accessoryId = try {
                // The anonymous TypeReference subclass gives Jackson the target type. A
                // RuntimeException from the conversion, such as a field mismatch, is wrapped so
                // that it reaches the IOException branch below.
                objectMapper.convertValue<AccessoryId>(this.toHashMap(), object : TypeReference<AccessoryId>() {})
            } catch (e: RuntimeException) {
                throw IOException(e)
            }
            accessoryId.toAccessory()
        } catch (e: IOException) {
            AxleLog.error("AxleDeviceSettings", "Unable to deserialize $this", e)
            throw e
        } catch (e: IllegalArgumentException) {
            AxleLog.error("AxleDeviceSettings", "Unable to deserialize $this", e)
            throw e
        }
    }

    /**
     * The name under which React Native exposes this module to JavaScript; the same string is also
     * used as the log tag throughout.
     */
    override fun getName(): String {
        return "AxleDeviceSettings"
    }
}
