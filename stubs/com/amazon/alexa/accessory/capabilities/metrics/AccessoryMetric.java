// Stand-in for the accessory SDK's AccessoryMetric: a named metric that a device reports, with its type, values,
// time and where it is to be recorded.
package com.amazon.alexa.accessory.capabilities.metrics;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Holds a metric's fields as given. values and destinations are wrapped read-only rather than
 * copied, so later changes to the caller's collections show through. Value stores one boxed
 * object, and a getter of the wrong kind throws ClassCastException.
 */
public final class AccessoryMetric {
    public enum Type {
        COUNTER,
        TIMER
    }

    public enum Destination {
        PMET,
        PINPOINT
    }

    /** One value of a metric: a boolean, integer, float, double or string. */
    public static final class Value {
        private final Object value;

        public Value(boolean value) {
            this.value = value;
        }

        public Value(int value) {
            this.value = value;
        }

        public Value(float value) {
            this.value = value;
        }

        public Value(double value) {
            this.value = value;
        }

        public Value(String value) {
            this.value = value;
        }

        public boolean isBoolean() {
            return value instanceof Boolean;
        }

        public boolean isInteger() {
            return value instanceof Integer;
        }

        public boolean isFloat() {
            return value instanceof Float;
        }

        public boolean isDouble() {
            return value instanceof Double;
        }

        public boolean isString() {
            return value instanceof String;
        }

        public boolean getBoolean() {
            return (Boolean) value;
        }

        public int getInteger() {
            return (Integer) value;
        }

        public float getFloat() {
            return (Float) value;
        }

        public double getDouble() {
            return (Double) value;
        }

        public String getString() {
            return (String) value;
        }

        @Override
        public String toString() {
            return "Value{" + value + "}";
        }
    }

    private final String name;
    private final Type type;
    private final List<Value> values;
    private final Set<Destination> destinations;
    private final long timestamp;

    public AccessoryMetric(String name, Type type, List<Value> values, Set<Destination> destinations, long timestamp) {
        this.name = name;
        this.type = type;
        this.values = Collections.unmodifiableList(values);
        this.destinations = Collections.unmodifiableSet(destinations);
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public List<Value> getValues() {
        return values;
    }

    public Set<Destination> getDestinations() {
        return destinations;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
