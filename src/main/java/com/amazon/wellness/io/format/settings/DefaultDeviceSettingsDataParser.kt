/*
 * Decodes a stream of length-delimited protobuf records into typed Setting objects, where each
 * setting is a header naming its feature and metadata followed by one payload message.
 * parseAllSettings loops over headers and hands each payload to getParsedSetting. parseSetting
 * exposes the same step for one payload whose header the caller has already read. Both public
 * entry points switch to the IO dispatcher before the blocking reads. The stream position is the
 * shared state, so each step must read exactly the messages it owns.
 */
package com.amazon.wellness.io.format.settings

import com.amazon.wellness.io.format.settings.data.Setting
import com.google.protobuf.GeneratedMessageV3
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Parser for device settings data.
 */
public object DefaultDeviceSettingsDataParser : DeviceSettingsDataParser {

    /**
     * Parse settings from the input stream
     */
    public suspend fun parseAllSettings(inputStream: InputStream): List<Setting<GeneratedMessageV3>> = withContext(Dispatchers.IO) {
        // Settings whose payload is missing or whose feature is unknown are left out, so the list
        // can be shorter than the number of headers read.
        val settings = mutableListOf<Setting<GeneratedMessageV3>>()

        // use closes the stream once the loop ends or a read throws.
        inputStream.use {
            var header = AccessorySettingHeaderV1.parseDelimitedFrom(inputStream)
            // A null header means the stream is at its end, which stops the loop; a stream with no
            // headers gives an empty list.
            while (header != null) {
                val feature = header.feature
                val metadata = header.metadata

                val parsedSetting =
                    this@DefaultDeviceSettingsDataParser.getParsedSetting<GeneratedMessageV3>(inputStream, metadata, feature)
                if (parsedSetting != null) {
                    settings.add(parsedSetting)
                }
                header = AccessorySettingHeaderV1.parseDelimitedFrom(inputStream)
            }
        }

        return@withContext settings
    }

    /**
     * Reads only the payload for a header the caller has already parsed; the stream is not closed
     * here, so the caller keeps ownership and can read further records.
     */
    public suspend fun <T : GeneratedMessageV3> parseSetting(
        inputStream: InputStream,
        settingFeature: SettingFeatureV1,
        settingMetadata: SettingMetadataV1
    ): Setting<T>? = withContext(Dispatchers.IO) {
        return@withContext this@DefaultDeviceSettingsDataParser.getParsedSetting<T>(
            inputStream = inputStream,
            settingMetadata = settingMetadata,
            settingFeature = settingFeature
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : GeneratedMessageV3> getParsedSetting(
        inputStream: InputStream,
        settingMetadata: SettingMetadataV1,
        settingFeature: SettingFeatureV1
    ): Setting<T>? {
        // Every branch must consume exactly one delimited message, or later headers will be
        // misread. An empty remaining stream gives null instead of a value.
        val parsedSetting = when (settingFeature) {
            // The elvis return leaves getParsedSetting itself, not just this branch, so the cast
            // at the end is skipped and null is returned.
            SettingFeatureV1.HAPTICS_V1 -> {
                Setting.HapticsSetting(
                    settingMetadata = settingMetadata,
                    settingData = HapticsV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.TIME_ZONE_V1 -> {
                Setting.TimeZoneSetting(
                    settingMetadata = settingMetadata,
                    settingData = TimeZoneV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.PHONE_CALLS_V1 -> {
                Setting.PhoneCallsSetting(
                    settingMetadata = settingMetadata,
                    settingData = PhoneCallsV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.TEXT_MESSAGES_V1 -> {
                Setting.TextMessagesSetting(
                    settingMetadata = settingMetadata,
                    settingData = TextMessagesV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.USER_PROFILE_V1 -> {
                Setting.UserProfileSetting(
                    settingMetadata = settingMetadata,
                    settingData = UserProfileV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.MUSIC_CONTROLS_V1 -> {
                Setting.MusicControlsSetting(
                    settingMetadata = settingMetadata,
                    settingData = MusicControlsV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.CLOCK_DISPLAY_V1 -> {
                Setting.ClockDisplaySetting(
                    settingMetadata = settingMetadata,
                    settingData = ClockDisplayV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            SettingFeatureV1.SENSOR_DATA_CAPTURE_V1 -> {
                Setting.SensorDataCaptureSetting(
                    settingMetadata = settingMetadata,
                    settingData = SensorDataCaptureV1.parseDelimitedFrom(inputStream) ?: return null
                )
            }
            // The payload of an unrecognized feature is still read and thrown away so that the
            // next header starts at the right position.
            SettingFeatureV1.UNKNOWN, SettingFeatureV1.UNRECOGNIZED -> {
                UserProfileV1.parseDelimitedFrom(inputStream)
                null
            }
        }
        // Generic types are erased at runtime, so this cast checks only that the value is a
        // Setting; T itself is not checked, and a mismatch shows up only where settingData is used
        // as T.
        return parsedSetting as? Setting<T>
    }
}
