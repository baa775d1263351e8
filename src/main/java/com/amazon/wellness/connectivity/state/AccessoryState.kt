/*
 * Models an accessory feature's state as a boolean value, an integer value, or unset, in a closed
 * sealed hierarchy that Jackson can write to and read back from JSON.
 */
package com.amazon.wellness.connectivity.state

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Each serialized value carries the subtype name registered below, and Jackson uses that name to
 * choose the class when reading.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes(
  JsonSubTypes.Type(AccessoryState.BooleanState::class, name = "BooleanState"),
  JsonSubTypes.Type(AccessoryState.IntState::class, name = "IntState"),
  JsonSubTypes.Type(AccessoryState.UnsetState::class, name = "UnsetState")
)
sealed class AccessoryState {
  data class BooleanState(val value: Boolean) : AccessoryState()
  data class IntState(val value: Int) : AccessoryState()
  object UnsetState : AccessoryState()
}
