package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.parameter.ValueType;

import java.util.HashMap;
import java.util.Map;

/**
 * The enum for all the operators
 *
 */
public enum OperatorType {
    /**
     * Supported numeric operators
     */
    NUMERIC_GREATER_THAN(">", ValueType.NUMERIC),
    NUMERIC_LESS_THAN("<", ValueType.NUMERIC),
    NUMERIC_EQUALS("=", ValueType.NUMERIC),
    NUMERIC_GREATER_THAN_OR_EQUALS(">=", ValueType.NUMERIC),
    NUMERIC_LESS_THAN_OR_EQUALS("<=", ValueType.NUMERIC),
    NUMERIC_NOT_EQUALS("!=", ValueType.NUMERIC),

    /**
     * Supported binary equality
     */
    BINARY_EQUALS("binaryEquals", ValueType.BINARY),
    BINARY_NOT_EQUALS("binaryNotEquals", ValueType.BINARY),

    /**
     * Supported date operators
     */
    DATE_AFTER("dateAfter", ValueType.DATE),
    DATE_ON_OR_AFTER("dateOnOrAfter", ValueType.DATE),
    DATE_BEFORE("dateBefore", ValueType.DATE),
    DATE_ON_OR_BEFORE("dateOnOrBefore", ValueType.DATE),
    DATE_EQUALS("dateEquals", ValueType.DATE),

    /**
     * Supported IP operators
     */
    IP_IN_RANGE("addressInRange", ValueType.IP),
    IP_NOT_IN_RANGE("addressNotInRange", ValueType.IP),

    /**
     * Supported string operators
     */
    STRING_LIKE("like", ValueType.STRING),
    STRING_NOT_LIKE("notLike", ValueType.STRING),
    STRING_LIKE_IGNORE_CASE("likeIgnoreCase", ValueType.STRING),
    STRING_NOT_LIKE_IGNORE_CASE("notLikeIgnoreCase", ValueType.STRING),
    STRING_EQUALS("equals", ValueType.STRING),
    STRING_NOT_EQUALS("notEquals", ValueType.STRING),
    STRING_EQUALS_IGNORE_CASE("equalsIgnoreCase", ValueType.STRING),
    STRING_NOT_EQUALS_IGNORE_CASE("notEqualsIgnoreCase", ValueType.STRING),

    /**
     * Supported ARN operators
     */
    ARN_LIKE("ARNLike", ValueType.ARN),
    ARN_NOT_LIKE("ARNNotLike", ValueType.ARN),

    /**
     * Supported boolean operator
     */
    BOOLEAN_EQUALS("boolEquals", ValueType.BOOLEAN),

    /**
     * Supported exist operator
     */
    EXIST("exists", ValueType.STRING);
    
    /**
     * Map to save all operators into a map with string as key and enum as value
     */
    private static final Map<String, OperatorType> LOOKUP_MAP = new HashMap<String, OperatorType>();
    static {
        // Fills the map from the display strings, so each display string must be unique. A
        // duplicate would silently replace the earlier entry.
        for (OperatorType type : OperatorType.values()) {
            LOOKUP_MAP.put(type.getDisplayString(), type);
        }
    }
    
    /**
     * Operator name in policy file
     */
    private String displayString;
    
    /**
     * The value type the operator can handle
     */
    private ValueType valueType;
    
    /**
     * The display string is the operator name in a policy, matched exactly and case-sensitively by
     * fromString.
     */
    private OperatorType(String displayString, ValueType valueType) {
        this.displayString = displayString;
        this.valueType = valueType;
    }
    
    /**
     * Get a display string representation of the OperatorType. This string is the operator name in the Policy file.
     * 
     * @return string representation
     */
    public String getDisplayString(){
        return this.displayString;
    }
    
    /**
     * Get the valueType of the operator
     * @return the value type the operator can handle
     */
    public ValueType getValueType() {
        return valueType;
    }

    /**
     * Returns null for an unknown or null name instead of throwing, so callers must check the
     * result. HashMap accepts a null key, so a null name looks up nothing and does not fail.
     */
    public static OperatorType fromString(String displayString) {
        return LOOKUP_MAP.get(displayString);
    }
}
