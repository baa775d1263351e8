/*
 * Wraps one nullable device type string, which stays null when omitted.
 */
package com.amazon.wellness.remoteconfiguration.types

data class OverrideDevice (
	val deviceType: String? = null
)
