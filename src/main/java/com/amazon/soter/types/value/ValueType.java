package com.amazon.soter.types.value;

/**
 * Data types for the values of dataTable keys.
 */
public enum ValueType {
  /**
   * Each Value class returns exactly one of these from getType().
   */
  String, Long, Boolean, ReferenceVariable, Default
}
