package com.amazon.wellness.io.format.settings.data

import com.amazon.wellness.io.format.settings.ClockDisplayV1
import com.amazon.wellness.io.format.settings.HapticsV1
import com.amazon.wellness.io.format.settings.MusicControlsV1
import com.amazon.wellness.io.format.settings.PhoneCallsV1
import com.amazon.wellness.io.format.settings.SensorDataCaptureV1
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.SettingMetadataV1
import com.amazon.wellness.io.format.settings.TextMessagesV1
import com.amazon.wellness.io.format.settings.TimeZoneV1
import com.amazon.wellness.io.format.settings.UserProfileV1
import com.google.protobuf.GeneratedMessageV3

/**
 * Sealed, so a `when` over a Setting must cover every subclass listed here; adding a feature means
 * adding a subclass and updating those branches. The base constructor fixes the feature tag, so
 * callers never supply it.
 */
sealed class Setting<T : GeneratedMessageV3>(
    val settingFeature: SettingFeatureV1,
    open val settingMetadata: SettingMetadataV1,
    open val settingData: T
) {
    /**
     * Each subclass pairs one SettingFeatureV1 value with the proto message type it carries, so
     * the tag and payload type cannot disagree.
     */
    data class UserProfileSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: UserProfileV1
    ) : Setting<UserProfileV1>(SettingFeatureV1.USER_PROFILE_V1, settingMetadata, settingData)

    data class HapticsSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: HapticsV1
    ) : Setting<HapticsV1>(SettingFeatureV1.HAPTICS_V1, settingMetadata, settingData)

    data class TimeZoneSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: TimeZoneV1
    ) : Setting<TimeZoneV1>(SettingFeatureV1.TIME_ZONE_V1, settingMetadata, settingData)

    data class PhoneCallsSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: PhoneCallsV1
    ) : Setting<PhoneCallsV1>(SettingFeatureV1.PHONE_CALLS_V1, settingMetadata, settingData)

    data class TextMessagesSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: TextMessagesV1
    ) : Setting<TextMessagesV1>(SettingFeatureV1.TEXT_MESSAGES_V1, settingMetadata, settingData)

    data class MusicControlsSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: MusicControlsV1
    ) : Setting<MusicControlsV1>(SettingFeatureV1.MUSIC_CONTROLS_V1, settingMetadata, settingData)

    data class ClockDisplaySetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: ClockDisplayV1
    ) : Setting<ClockDisplayV1>(SettingFeatureV1.CLOCK_DISPLAY_V1, settingMetadata, settingData)

    data class SensorDataCaptureSetting(
        override val settingMetadata: SettingMetadataV1,
        override val settingData: SensorDataCaptureV1
    ) : Setting<SensorDataCaptureV1>(SettingFeatureV1.SENSOR_DATA_CAPTURE_V1, settingMetadata, settingData)
}
