/*
 * Holds three nullable millisecond timing values, each null unless given.
 */
package com.amazon.wellness.remoteconfiguration.types

data class Schedule (
	val cadenceMilliseconds: Long? = null,
	val dailyEndTimeMilliseconds: Long? = null,
	val dailyStartTimeMilliseconds: Long? = null
)
