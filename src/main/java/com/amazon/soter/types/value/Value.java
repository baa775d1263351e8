package com.amazon.soter.types.value;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Value is an interface to represent the value for a single attribute on an entity.
 * A value can be of multiple types. Specialized types are subclassed and populated accordingly
 * Value for an attribute can be a Java object or a variable which references the value from another key
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")

public interface Value {
    ValueType getType();
}
