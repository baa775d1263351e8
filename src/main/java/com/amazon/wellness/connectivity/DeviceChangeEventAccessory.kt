/*
 * Describes the accessory attached to a device change; identifier and transport are required, and
 * name may be null.
 */
package com.amazon.wellness.connectivity

import com.fasterxml.jackson.annotation.JsonProperty

data class DeviceChangeEventAccessory (
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val identifier: kotlin.String, 
    val name: kotlin.String? = null, 
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val transport: kotlin.String
) {
}
