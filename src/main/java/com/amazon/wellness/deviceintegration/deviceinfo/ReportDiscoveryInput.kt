/*
 * Caller-supplied discovery input; capabilities defaults to an empty set and debug to false.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

data class ReportDiscoveryInput(
    val namespace: String?,
    val identifier: String?,
    val capabilities: Set<String>? = setOf(),
    val debug: Boolean = false
)
