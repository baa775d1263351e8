/*
 * Holds a device string list and an OS version, both null by default.
 */
package com.amazon.wellness.remoteconfiguration.types

data class IncompatibleDevicesForOOBEPairing (
	val devicesList: List<String>? = null,
	val osVersion: String? = null
)
