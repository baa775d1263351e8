/*
 * Holds a list of longs as a Value of type Long. Jackson reads it from the "longValues" property,
 * and a second constructor takes a single number.
 */
package com.amazon.soter.types.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

//Using list to represent /key of type long[]

@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class LongValues implements Value {
  @Getter
  private List<Long> value;

  @Override
  @JsonIgnore
  public ValueType getType() {
    return ValueType.Long;
  }

  @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
  public LongValues(@JsonProperty("longValues") List<Long> value) {
    this.value = value;
  }
  
  public LongValues(Long value ){
    // Arrays.asList gives a fixed-size one-element list, so add or remove on value throws. A null
    // argument yields a list holding one null.
    this.value = Arrays.asList(value);
  }
}
