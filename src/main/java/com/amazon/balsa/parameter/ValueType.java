package com.amazon.balsa.parameter;

import com.amazon.balsa.engine.matcher.operators.OperatorType;

/**
 * Types of values that can be stored inside a parameterized policy element.
 */
public enum ValueType {
    STRING,
    NUMERIC,
    BOOLEAN,
    BINARY,
    DATE,
    IP,
    ARN;

    /**
     * Operators that OperatorType does not recognise fall back to STRING.
     */
    public static ValueType getAssociatedTypeForOperator(String operator) {
        OperatorType operatorType = OperatorType.fromString(operator);
        if (operatorType != null) {
            return operatorType.getValueType();
        } else {
            return STRING;
        }
    }

}
