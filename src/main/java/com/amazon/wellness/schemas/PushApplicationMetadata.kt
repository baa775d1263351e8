/*
 * Describes the app build that receives pushes; all three string fields are marked required for
 * JSON binding even though they are typed nullable.
 */
package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

data class PushApplicationMetadata(
    @JsonProperty(required = true)
    val buildType: String?,

    @JsonProperty(required = true)
    val packageName: String?,

    @JsonProperty(required = true)
    val version: String?
)
