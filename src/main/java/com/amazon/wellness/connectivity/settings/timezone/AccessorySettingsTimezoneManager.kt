/*
 * Defines only a file-private log tag constant, with nothing else declared.
 */
package com.amazon.wellness.connectivity.settings.timezone

private const val LOG_TAG = "AxleDeviceSettings"
