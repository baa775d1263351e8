// Stand-in for the client metrics library's platform-neutral metric event: the members its callers use.
package com.amazon.client.metrics.common;

public interface MetricEvent {
    void addCounter(String name, double value);

    void incrementCounter(String name, double value);

    void addTimer(String name, double value);

    void addString(String name, String value);
}
