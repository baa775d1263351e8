package com.amazon.wellness.connectivity.settings

import android.content.Context
import com.amazon.wellness.connectivity.DeviceChangeEventName
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.DeviceChangeEvent
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.data.Setting
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.messagebus.MessageBus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * This class enables storage of [Setting] objects for a given setting feature and accessory
 * pair in SharedPreferences.
 */
class SharedPreferencesAccessorySettingsStore(
    context: Context,
    private val sharedPreferencesName: String,
    deviceChangeEventChannel: MessageBus.Channel,
    logger: Logger
) : AccessorySettingsStore() {
    /**
     * The usageId is derived from TAG, giving "AccessorySettingsStore.Usage" for every instance
     * regardless of sharedPreferencesName.
     */
    override val usageId = "$TAG.Usage"

    /**
     * The registration function is held as a reference and called through it in
     * initializeDecorated.
     */
    private val registerAxleLifecycleHandlerRef = ::registerAxleLifecycleHandler

    private var axleLifecycleRegistrationCancelFunc: ((Context) -> Unit)? = null
    // SharedPreferences used for storing accessory settings.
    private var sharedPreferences =
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    init {
        // Clear the persisted settings of every accessory that gets removed
        GlobalScope.launch {
            // This receiver is started from the constructor on GlobalScope, so it is not tied to
            // this store's lifecycle and keeps listening for device change events for as long as
            // the process runs.
            deviceChangeEventChannel.receive { event: DeviceChangeEvent ->
                if (event.name == DeviceChangeEventName.Remove) {
                    // A Remove event that carries no accessory is ignored, because without an
                    // identifier there are no keys to match.
                    event.accessory?.also {
                        logger.info(
                            TAG,
                            "Clearing all persisted state for removed accessory for $sharedPreferencesName"
                        )
                        // This runs the same decorated delete as a direct call, so an
                        // AccessorySettingsStoreException thrown here propagates inside the
                        // receiver coroutine rather than back to any caller.
                        deleteAllAccessorySettings(it.identifier)
                    }
                }
            }
        }
    }

    /**
     * Initializes the store.
     * Registers the store as an Axle lifecycle handler.
     * @param[context] An Android [Context] reference used when registering class as an Axle
     * lifecycle handler
     */
    override fun initializeDecorated(context: Context) {
        // Register self as Axle lifecycle handler
        axleLifecycleRegistrationCancelFunc = registerAxleLifecycleHandlerRef(context, this)
    }

    /**
     * De-registers from Axle lifecycle as soon as class is garbage collected.
     * This prevents receiving future callbacks from Axle after the instance is done.
     */
    override fun finalize() {
        // The cancel function is null unless initializeDecorated ran, and in that case nothing is
        // invoked. appContext is asserted non-null only when there is a registration to cancel.
        axleLifecycleRegistrationCancelFunc?.invoke(appContext!!)
        super.finalize()
    }

    /**
     * Gets a [Setting] for a specific [SettingFeatureV1].
     * @param [settingFeature] feature for which the setting, if any, is being queried
     * @param [accessoryIdentifier] the accessory id for which the feature's settings, if any,
     * are being queried
     * @return The [Setting] associated with the [settingFeature] and [accessoryIdentifier]
     * `null` if there is no setting associated with the [settingFeature] and [accessoryIdentifier]
     * @throws[AccessorySettingsStoreException] on error accessing SharedPreferences
     */
    override suspend fun getAccessorySetting(settingFeature: SettingFeatureV1, accessoryIdentifier: String): Setting? = decorate {
        logger.debug("Getting accessory setting for accessory and feature [${settingFeature}]")
        // Determine key for SharedPreferences
        val key = getKeyName(accessoryIdentifier, settingFeature)
        // The getString call needs no default, because a missing key returns null and results in a
        // null Setting rather than an error.
        val serializedSetting = try {
            sharedPreferences.getString(key, null)
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException("[getAccessorySetting] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            // This is thrown when the key holds a value that is not a String, such as an int or a
            // set written under the same key.
            throw AccessorySettingsStoreException("[getAccessorySetting] SharedPreferences did not contain a value of the expected type", e)
        }

        // If there is a setting for this feature and accessory, deserialize it
        serializedSetting?.let { deserializeSetting(settingFeature, it) }
    }

    /**
     * Deletes a specific [Setting] associated with the [settingFeature]
     * If no setting exists for [settingFeature], performs no operation
     * @param [settingFeature] feature for which setting should be deleted
     * @param [accessoryIdentifier] the accessory id for which the feature's settings, if any,
     * should be deleted.
     * @throws[AccessorySettingsStoreException] on SharedPreferences error
     */
    override suspend fun deleteAccessorySetting(accessoryIdentifier: String, settingFeature: SettingFeatureV1) = decorate {
        logger.debug("Deleting accessory setting for accessory and feature [${settingFeature}]")

        // Determine key for SharedPreferences
        val key = getKeyName(accessoryIdentifier, settingFeature)
        try {
            // The apply call commits asynchronously and returns before the change is written to
            // disk, but the in-memory state is updated straight away, so a later get in this
            // process sees the removal.
            sharedPreferences.edit().remove(key).apply()
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException("[deleteAccessorySetting] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessorySettingsStoreException("[deleteAccessorySetting] SharedPreferences did not contain a value of the expected type", e)
        }
    }

    /**
     * Deletes all [Setting]s associated with the specified [accessoryIdentifier]
     * If no settings exist for the [accessoryIdentifier], performs no operation
     * @param [accessoryIdentifier] the accessory id for which the settings, if any, should be deleted
     * @throws[AccessorySettingsStoreException] on SharedPreferences access error
     */
    override suspend fun deleteAllAccessorySettings(accessoryIdentifier: String) = decorate {
        logger.debug("Deleting all accessory settings for accessory")

        try {
            // Remove all shared preferences for given accessory
            sharedPreferences.all
                .filter { accessoryIdentifier == getAccessoryIdentifier(it.key) }
                .forEach {
                    // Each key gets its own edit and apply, so the removal is not atomic: a read
                    // that runs while this loop is still going can see some of this accessory's
                    // settings already gone and others still present.
                    sharedPreferences.edit().remove(it.key).apply()
                }
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException("[deleteAllAccessorySettingsForAccessory] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessorySettingsStoreException("[deleteAllAccessorySettingsForAccessory] SharedPreferences did not contain a value of the expected type", e)
        }
    }

    /**
     * Deletes all [Setting]s associated with all accessories in the store
     * @throws[AccessorySettingsStoreException] on SharedPreferences error
     */
    override suspend fun deleteAllAccessorySettings() = decorate {
        logger.debug("Deleting all accessory settings for all accessories")

        try {
            // The clear call wipes every key in this SharedPreferences file, including any key not
            // built by getKeyName, so the file named by sharedPreferencesName should belong to
            // this store alone.
            sharedPreferences.edit().clear().apply()
        } catch (e: IllegalStateException) {
            throw AccessorySettingsStoreException("[deleteAllAccessorySettings] Error accessing SharedPreferences", e)
        } catch (e: ClassCastException) {
            throw AccessorySettingsStoreException("[deleteAllAccessorySettings] SharedPreferences did not contain a value of the expected type", e)
        }
    }

    companion object {
        private const val TAG = "AccessorySettingsStore"
    }
}
