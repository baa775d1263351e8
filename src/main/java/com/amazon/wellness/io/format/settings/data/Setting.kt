/*
 * Binds each settings feature constant to a typed wrapper that holds protobuf metadata and a
 * protobuf payload, and converts between the two. getSettingFeature reads a payload's runtime
 * message type to find its feature. getSetting checks that the feature it is called on agrees with
 * that result before wrapping the payload, and getDefaultSetting builds a wrapper from default
 * protobuf instances. Each of the three mappings throws InvalidAccessorySettingException for a
 * feature or message it does not cover, so a new feature needs a subclass and a branch in all
 * three.
 */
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
 * Sealed so that a when over a Setting can list every subclass; settingFeature is fixed by each
 * subclass, so callers never pass it in.
 */
sealed class Setting<T : GeneratedMessageV3>(
    val settingFeature: SettingFeatureV1,
    open val settingMetadata: SettingMetadataV1,
    open val settingData: T
) {
    /**
     * Each subclass redeclares metadata and data as its own constructor properties, so data-class
     * equals, hashCode and copy work on those two values and the payload keeps its concrete
     * protobuf type; settingFeature is left out of that equality but is tied to the class anyway.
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

/**
 * Returns a wrapper for the feature it is called on, with both metadata and payload set to their
 * protobuf default instances.
 */
fun <T : GeneratedMessageV3> SettingFeatureV1.getDefaultSetting(): Setting<T> {
    // T is erased at runtime, so this cast never fails here; a caller that asks HAPTICS_V1 for a
    // Setting<TimeZoneV1> only gets a ClassCastException later, where settingData is read as
    // TimeZoneV1.
    @Suppress("UNCHECKED_CAST")
    return when (this) {
        // These two constants name no setting type, so no default can be built and the call
        // throws.
        SettingFeatureV1.UNKNOWN, SettingFeatureV1.UNRECOGNIZED -> {
            throw InvalidAccessorySettingException("Default Setting for invalid SettingFeature: $this requested.")
        }

        SettingFeatureV1.USER_PROFILE_V1 -> {
            Setting.UserProfileSetting(
                SettingMetadataV1.getDefaultInstance(),
                UserProfileV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.HAPTICS_V1 -> {
            Setting.HapticsSetting(
                SettingMetadataV1.getDefaultInstance(),
                HapticsV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.TIME_ZONE_V1 -> {
            Setting.TimeZoneSetting(
                SettingMetadataV1.getDefaultInstance(),
                TimeZoneV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.PHONE_CALLS_V1 -> {
            Setting.PhoneCallsSetting(
                SettingMetadataV1.getDefaultInstance(),
                PhoneCallsV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.TEXT_MESSAGES_V1 -> {
            Setting.TextMessagesSetting(
                SettingMetadataV1.getDefaultInstance(),
                TextMessagesV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.MUSIC_CONTROLS_V1 -> {
            Setting.MusicControlsSetting(
                SettingMetadataV1.getDefaultInstance(),
                MusicControlsV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.CLOCK_DISPLAY_V1 -> {
            Setting.ClockDisplaySetting(
                SettingMetadataV1.getDefaultInstance(),
                ClockDisplayV1.getDefaultInstance()
            )
        }

        SettingFeatureV1.SENSOR_DATA_CAPTURE_V1 -> {
            Setting.SensorDataCaptureSetting(
                SettingMetadataV1.getDefaultInstance(),
                SensorDataCaptureV1.getDefaultInstance()
            )
        }
    } as Setting<T>
}

/**
 * Maps a payload to its feature by checking the runtime message class, so a TimeZoneV1 instance
 * gives TIME_ZONE_V1; any other protobuf message throws, so the result is never UNKNOWN or
 * UNRECOGNIZED.
 */
fun GeneratedMessageV3.getSettingFeature(): SettingFeatureV1 {
    return when (this) {
        is UserProfileV1 -> SettingFeatureV1.USER_PROFILE_V1
        is HapticsV1 -> SettingFeatureV1.HAPTICS_V1
        is TimeZoneV1 -> SettingFeatureV1.TIME_ZONE_V1
        is PhoneCallsV1 -> SettingFeatureV1.PHONE_CALLS_V1
        is TextMessagesV1 -> SettingFeatureV1.TEXT_MESSAGES_V1
        is MusicControlsV1 -> SettingFeatureV1.MUSIC_CONTROLS_V1
        is ClockDisplayV1 -> SettingFeatureV1.CLOCK_DISPLAY_V1
        is SensorDataCaptureV1 -> SettingFeatureV1.SENSOR_DATA_CAPTURE_V1
        else -> throw InvalidAccessorySettingException("SettingFeature for invalid SettingData: $this requested")
    }
}

/**
 * Wraps the caller's metadata and payload in the subclass for the receiver feature, after
 * confirming that the payload belongs to that feature.
 */
fun <T : GeneratedMessageV3> SettingFeatureV1.getSetting(
    settingMetadata: SettingMetadataV1,
    settingData: T
): Setting<T> {
    // The feature comes from the payload's own type, not from T, so a call like
    // HAPTICS_V1.getSetting(metadata, timeZoneData) finds TIME_ZONE_V1 and throws before anything
    // is built.
    val settingFeature = settingData.getSettingFeature()
    if (settingFeature != this) {
        throw InvalidAccessorySettingException("SettingFeature: $this does not match SettingFeature: $settingFeature of SettingData: $settingData")
    }

    // Because settingFeature was read from the runtime type of settingData, each branch's cast to
    // the matching message class succeeds, and the returned subclass carries that same payload
    // type.
    @Suppress("UNCHECKED_CAST")
    return when (settingFeature) {
        // Kotlin requires a when expression over an enum to list every constant, so these two
        // constants throw here just as they do in the default builder.
        SettingFeatureV1.UNKNOWN, SettingFeatureV1.UNRECOGNIZED -> {
            throw InvalidAccessorySettingException("Setting for incorrect SettingFeature: $this requested.")
        }

        // For example, USER_PROFILE_V1 with a UserProfileV1 payload returns a UserProfileSetting
        // whose settingFeature is USER_PROFILE_V1 and whose metadata is the one passed in, not a
        // default.
        SettingFeatureV1.USER_PROFILE_V1 -> {
            Setting.UserProfileSetting(
                settingMetadata,
                settingData as UserProfileV1
            )
        }

        SettingFeatureV1.HAPTICS_V1 -> {
            Setting.HapticsSetting(
                settingMetadata,
                settingData as HapticsV1
            )
        }

        SettingFeatureV1.TIME_ZONE_V1 -> {
            Setting.TimeZoneSetting(
                settingMetadata,
                settingData as TimeZoneV1
            )
        }

        SettingFeatureV1.PHONE_CALLS_V1 -> {
            Setting.PhoneCallsSetting(
                settingMetadata,
                settingData as PhoneCallsV1
            )
        }

        SettingFeatureV1.TEXT_MESSAGES_V1 -> {
            Setting.TextMessagesSetting(
                settingMetadata,
                settingData as TextMessagesV1
            )
        }

        SettingFeatureV1.MUSIC_CONTROLS_V1 -> {
            Setting.MusicControlsSetting(
                settingMetadata,
                settingData as MusicControlsV1
            )
        }

        SettingFeatureV1.CLOCK_DISPLAY_V1 -> {
            Setting.ClockDisplaySetting(
                settingMetadata,
                settingData as ClockDisplayV1
            )
        }

        SettingFeatureV1.SENSOR_DATA_CAPTURE_V1 -> {
            Setting.SensorDataCaptureSetting(
                settingMetadata,
                settingData as SensorDataCaptureV1
            )
        }

    } as Setting<T>
}
