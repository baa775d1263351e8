/*
 * Names the string, numeric, boolean, containment and ANY comparison operators.
 */
package com.amazon.soter.types.value;

public enum ValueOperator {
  StringEquals,
  NumEquals,
  NumGreaterThan,
  NumLesserThan,
  BoolEquals,
  BoolNotEquals,
  ContainsString,
  ContainsNum,
  ANY;
}
