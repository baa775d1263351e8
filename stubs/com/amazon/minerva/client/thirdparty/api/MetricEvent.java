// Stand-in for the Minerva client's metric event: keeps its group and schema ids, the values it is given and the
// predefined keys asked for.
package com.amazon.minerva.client.thirdparty.api;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MetricEvent {
    private final String metricGroupId;
    private final String schemaId;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<Predefined> predefined = EnumSet.noneOf(Predefined.class);

    public MetricEvent(String metricGroupId, String schemaId) {
        this.metricGroupId = metricGroupId;
        this.schemaId = schemaId;
    }

    public String getMetricGroupId() {
        return metricGroupId;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public synchronized void addString(String key, String value) {
        values.put(key, value);
    }

    public synchronized void addLong(String key, long value) {
        values.put(key, value);
    }

    public synchronized void addDouble(String key, double value) {
        values.put(key, value);
    }

    public synchronized void addBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public synchronized void addTimestamp(String key, Date value) {
        values.put(key, new Date(value.getTime()));
    }

    public synchronized void addPredefined(Predefined key) {
        predefined.add(key);
    }

    public synchronized Map<String, Object> getValues() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public synchronized Set<Predefined> getPredefined() {
        return predefined.isEmpty() ? EnumSet.noneOf(Predefined.class) : EnumSet.copyOf(predefined);
    }

    @Override
    public synchronized String toString() {
        return metricGroupId + "/" + schemaId + " " + values + " " + predefined;
    }
}
