/*
 * Marker Value of type Default that holds no data, so any two instances compare equal.
 */
package com.amazon.soter.types.value;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class DefaultValues implements Value {
  @Override
  @JsonIgnore
  public ValueType getType() {
    return ValueType.Default;
  }
}
