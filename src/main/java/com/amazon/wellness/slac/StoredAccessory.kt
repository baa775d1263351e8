/*
 * Jackson-mapped accessory record in which identifier and transport are marked required though
 * nullable, while name defaults to null.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty

data class StoredAccessory (
    @JsonProperty(required = true)
    val identifier: String?,

    val name: String? = null,

    @JsonProperty(required = true)
    val transport: String?
)
