/*
 * Holds two optional override flags, each defaulting to null when unset.
 */
package com.amazon.wellness.schemas

data class NotificationOverrideOptions(
    val overrideDisplay: Boolean? = null,
    val overrideSchedule: Boolean? = null
)
