/*
 * An endpoint's display name, as a nullable type string plus a typed Value.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class FriendlyName (
    val type: String?,
    val value: Value?
)
