/*
 * Holds a list of strings as a Value of type String. Jackson reads it from the "stringList"
 * property, and a second constructor wraps one string.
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

//Using list to represent /key of type String[]
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class StringValues implements Value {
  @Getter
  private List<String> stringList;

  @Override
  @JsonIgnore
  public ValueType getType() {
    return ValueType.String;
  }

  @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
  public StringValues(@JsonProperty("stringList") List<String> stringList) {
    this.stringList = stringList;
  }
  
  public StringValues(String stringValue ){
    // Arrays.asList makes a fixed-size one-element list, so the list cannot grow later.
    this.stringList = Arrays.asList(stringValue);
  }
}
