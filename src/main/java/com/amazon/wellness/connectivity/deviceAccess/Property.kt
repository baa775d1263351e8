/*
 * One feature property with its name, type, sample time, value and an optional error.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class Property(
    val name: String?,
    val type: String?, // TODO replace with enum
    val timeOfSample: String?,
    val value: Value?,
    val error: ErrorResponse?
)
