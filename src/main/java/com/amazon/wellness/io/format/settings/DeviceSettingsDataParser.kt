/*
 * Marker interface with no members, implemented by the default device settings parser.
 */
package com.amazon.wellness.io.format.settings

public interface DeviceSettingsDataParser
