// Stand-in for the sign-in library's metrics reporter: the members its reporter and timers use.
package com.amazon.identity.auth.device;

public interface MetricsReporter {
    void recordCounters(String sourceName, String realm, String... counters);

    void recordTimer(String sourceName, String realm, long duration);

    void countEvent(String counterName, String... suffixes);

    MetricsTimer createTimer(String name);

    void flush();
}
