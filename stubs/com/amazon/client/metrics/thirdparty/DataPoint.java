// Stand-in for the client metrics library's data point: one named value of a metric event.
package com.amazon.client.metrics.thirdparty;

public class DataPoint {
    private final String name;
    private final String value;
    private final int samples;
    private final DataPointType type;

    public DataPoint(String name, String value, int samples, DataPointType type) {
        this.name = name;
        this.value = value;
        this.samples = samples;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getSamples() {
        return samples;
    }

    public DataPointType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ":" + name + "=" + value + "(" + samples + ")";
    }
}
