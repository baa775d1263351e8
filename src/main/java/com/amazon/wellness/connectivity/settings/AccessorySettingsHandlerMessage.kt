package com.amazon.wellness.connectivity.settings

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import com.amazon.wellness.io.format.settings.data.Setting
import com.google.protobuf.GeneratedMessageV3
import kotlinx.coroutines.CompletableDeferred

/**
 * Messages sent to the accessory settings handler, each carrying an [CompletableDeferred] ack
 * for its result.
 */
private sealed class AccessorySettingsHandlerMessage<T: GeneratedMessageV3> {
    /**
     * The update is acknowledged with Unit only; the updated value is not returned, so a caller
     * that needs it sends RetrieveAccessorySetting afterwards.
     */
    data class UpdateAccessorySetting<T: GeneratedMessageV3>(
        val accessory: Accessory?,
        val settingFeature: SettingFeatureV1?,
        val providedMetadata: SettingMetadataV1?,
        val newSettingData: T?,
        val updateOptions: UpdateOptions?,
        val ack: CompletableDeferred<Unit>?
    ) : AccessorySettingsHandlerMessage<T>()

    data class RetrieveAccessorySetting<T: GeneratedMessageV3>(
        val accessory: Accessory?,
        val settingFeature: SettingFeatureV1?,
        val ack: CompletableDeferred<Setting<T>>?
    ) : AccessorySettingsHandlerMessage<T>()

    /**
     * These messages name the accessory by identifier string rather than by an Accessory object.
     */
    data class DeliverSettingToAccessory<T: GeneratedMessageV3>(
        val accessoryIdentifier: String?,
        val settingFeature: SettingFeatureV1?,
        val ack: CompletableDeferred<Unit>?
    ) : AccessorySettingsHandlerMessage<T>()

    data class ReceiveSettingFromAccessory<T: GeneratedMessageV3>(
        val accessoryIdentifier: String?,
        val settingFeature: SettingFeatureV1?,
        val ack: CompletableDeferred<Unit>?
    ) : AccessorySettingsHandlerMessage<T>()

    /**
     * No feature is given here, so the sync covers every setting of the identified accessory.
     */
    data class SyncAccessorySettings<T: GeneratedMessageV3>(
        val accessoryIdentifier: String?,
        val ack: CompletableDeferred<Unit>?
    ) : AccessorySettingsHandlerMessage<T>()

    /**
     * The ack resolves to a suspend function rather than Unit, so the caller receives its own way
     * to undo the registration once it completes.
     */
    data class RegisterListener<T: GeneratedMessageV3>(
        val settingFeature: SettingFeatureV1?,
        val accessorySettingsListener: (suspend (String, Setting<out T>) -> Unit)?,
        val ack: CompletableDeferred<suspend () -> Unit>?
    ) : AccessorySettingsHandlerMessage<T>()

    data class DeregisterListener<T: GeneratedMessageV3>(
        val settingFeature: SettingFeatureV1?,
        val accessorySettingsListener: (suspend (String, Setting<out T>) -> Unit)?,
        val ack: CompletableDeferred<Unit>?
    ) : AccessorySettingsHandlerMessage<T>()

    /**
     * The ack yields listeners keyed by feature, each feature holding a set, so adding the same
     * listener twice for one feature keeps a single entry.
     */
    data class GetRegisteredListeners<T: GeneratedMessageV3>(
        val ack: CompletableDeferred<Map<SettingFeatureV1, Set<suspend (String, Setting<out T>) -> Unit>>>?
    ) : AccessorySettingsHandlerMessage<T>()
}
