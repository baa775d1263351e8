/*
 * Carries a data block's durability status as JSON through a shared mapper.
 */
package com.amazon.wellness.connectivity

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.readValue

data class SyncDataBlockDurabilityStateEvent (
    @field:JsonProperty(value = "dataBlockId", required = true) @get:JsonProperty(value = "dataBlockId", required = true) val dataBlockID: String?,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val status: SyncDataBlockDurabilityStatus?
        ) {

    companion object {
        fun fromJson(json: String): SyncDataBlockDurabilityStateEvent? = mapper.readValue(json, object: TypeReference<SyncDataBlockDurabilityStateEvent>() {})
    }

    fun toJson(): String = mapper.writeValueAsString(this)
}
