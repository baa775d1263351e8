/*
 * Wraps a list of booleans as a Value whose type is Boolean. Jackson builds it from the
 * "booleanValues" property, and equality compares the held lists.
 */
package com.amazon.soter.types.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

//Using list to represent /key of type Boolean[]
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class BooleanValues implements Value {
  @Getter
  private List<Boolean> value;

  @Override
  @JsonIgnore
  public ValueType getType() {
    return ValueType.Boolean;
  }

  @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
  public BooleanValues(@JsonProperty("booleanValues") List<Boolean> value) {
    // The list is kept as passed, and a null argument is accepted.
    this.value = value;
  }
}
