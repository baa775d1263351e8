/*
 * Checks a single condition that pairs a key with a value and an operator. All checks run once, in
 * the constructor. They first tie the ANY operator to Default values, then let reference variables
 * through unchecked, and finally match each concrete operator to the value type and count it
 * needs. Lombok adds getters and equality over key, value and operator, which composite entries
 * rely on when holding these in a set.
 */
package com.amazon.soter.types.entry;

import com.amazon.soter.types.value.BooleanValues;
import com.amazon.soter.types.value.LongValues;
import com.amazon.soter.types.value.StringValues;
import com.amazon.soter.types.value.Value;
import com.amazon.soter.types.value.ValueOperator;
import com.amazon.soter.types.value.ValueType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class SimpleEntry implements Entry
{
    private String key;
    private Value value;
    private ValueOperator operator;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public SimpleEntry(@JsonProperty("key") String key, @JsonProperty("value") Value value, @JsonProperty("operator") ValueOperator operator) {
        this.key = key;
        this.value = value;
        this.operator = operator;
        // Validation runs last so it sees all three fields.
        this.validate();
    }

    @JsonIgnore
    @Override
    public EntryType getType() {
        return EntryType.Simple;
    }

    private void validate() {
        // Value is not part of this check, but every later step calls value.getType().
        if (this.key == null || this.operator == null) {
            throw new IllegalArgumentException("Key and operator should not be null in a entry. Key: " + this.key + " value: " + this.value + " operator: " + this.operator);
        }

        // ANY and Default go together in both directions. ANY with a String value throws, and
        // NumEquals with a Default value also throws.
        if ((this.operator.equals(ValueOperator.ANY) && (this.value.getType() != ValueType.Default)) || (!this.operator.equals(ValueOperator.ANY) && (this.value.getType() == ValueType.Default))) {
            throw new IllegalArgumentException("Default values can only be used with ANY operator but found key: " + this.key + " value: " + this.value + " operator: " + this.operator);
        }

        // Reference variables are not type checked against the operator here
        if (this.value.getType().equals(ValueType.ReferenceVariable)) {
            return;
        }

        // Validate if the values are right for the operators
        switch (this.operator) {
            case StringEquals:
            case ContainsString: {
                if (!this.value.getType().equals(ValueType.String)) {
                    throw new IllegalArgumentException("String operators can only be applied on a String value. Value Type: " + this.value.getType());
                }

                StringValues stringValue = (StringValues) this.value;
                // ContainsString accepts any number of strings, since only StringEquals is limited
                // to one.
                if (this.operator.equals(ValueOperator.StringEquals) && stringValue.getStringList().size() != 1) {
                    throw new IllegalArgumentException("StringEquals operator can only be applied on a single String value. Value count: " + stringValue.getStringList().size());
                }
                break;
            }
            case NumEquals:
            case NumGreaterThan:
            case NumLesserThan:
            case ContainsNum: {
                if (!this.value.getType().equals(ValueType.Long)) {
                    throw new IllegalArgumentException("Numeric operators can only be applied on a Numeric value. Operator used: " + this.operator + " value type: " + this.value.getType());
                }

                LongValues longValues = (LongValues) this.value;
                // This emptiness check covers ContainsNum, which the size check below exempts.
                if (longValues.getValue().isEmpty()) {
                    throw new IllegalArgumentException("Values can not be empty for operator: " + this.operator);
                }

                // NumGreaterThan with [5, 7] throws because it compares against one number;
                // ContainsNum with [5, 7] passes.
                if (!this.operator.equals(ValueOperator.ContainsNum) && longValues.getValue().size() != 1) {
                    throw new IllegalArgumentException("Single numeric operator can only be applied on a single numeric value. Value count: " + longValues.getValue().size() + " Value operator: " + this.operator);
                }
                break;
            }
            case BoolEquals:
            case BoolNotEquals: {
                if (!this.value.getType().equals(ValueType.Boolean)) {
                    throw new IllegalArgumentException("Boolean operators can only be applied on a Boolean value. Operator used: " + this.operator + " value type: " + this.value.getType());
                }

                BooleanValues booleanValues = (BooleanValues) this.value;
                // BoolEquals and BoolNotEquals each need exactly one boolean, so an empty list or
                // [true, false] throws.
                if (booleanValues.getValue().size() != 1) {
                    throw new IllegalArgumentException("For boolean operators value should hold only one element size: " + booleanValues.getValue().size());
                }
                break;
            }
        }
    }
}
