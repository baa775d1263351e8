/*
 * Holds optional timing values in seconds and minimum Android, iOS and firmware version strings;
 * every field defaults to null, so omitted values stay null.
 */
package com.amazon.wellness.remoteconfiguration.types

data class Freq (
	val cutOffWindowInSecs: Long? = null,
	val cyclePeriodInSecs: Long? = null,
	val endTimeFromMidnightInSecs: Long? = null,
	val maxExtendedDurationInSecs: Long? = null,
	val minAndroidAppVersion: String? = null,
	val minFirmwareVersion: String? = null,
	val minIOSAppVersion: String? = null,
	val recordingSampleDurationInSecs: Long? = null,
	val startTimeFromMidnightInSecs: Long? = null
)
