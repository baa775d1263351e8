// Stand-in for the accessory SDK's Stopwatch: measures time that can be paused and resumed, from a given clock.
package com.amazon.alexa.accessory.metrics;

public final class Stopwatch {
    public interface CurrentTimeSupplier {
        long currentTimeMillis();
    }

    private final CurrentTimeSupplier timeSupplier;
    private long startedAt = -1;
    private long elapsedBeforeStart;

    public Stopwatch(CurrentTimeSupplier timeSupplier) {
        this.timeSupplier = timeSupplier;
    }

    public synchronized void startOrResume() {
        if (startedAt < 0) {
            startedAt = timeSupplier.currentTimeMillis();
        }
    }

    public synchronized long getElapsedTimeMillis() {
        long running = startedAt < 0 ? 0 : timeSupplier.currentTimeMillis() - startedAt;
        return elapsedBeforeStart + running;
    }

    public synchronized void stopAndReset() {
        startedAt = -1;
        elapsedBeforeStart = 0;
    }
}
