/*
 * Times named events in milliseconds and reports each duration to a MetricsReporter. The factory
 * methods hand out a RecordingMetricTimer when a collector is given and a do-nothing
 * NullMetricTimer when it is null, so callers can call the timer without null checks. A recording
 * timer is used as start, then an optional markEnd, then stop or finish. Both classes return -1
 * for any call that records nothing.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;
import com.amazon.identity.auth.device.utils.AppUtils;

public abstract class MetricsTimer {
    public abstract void cancel();

    public abstract double finish();

    public abstract void markEnd();

    public abstract void setEventName(String eventName);

    public abstract double stop();

    public abstract void start();

    /**
     * Without an event name, the collector builds the timer itself; a null collector yields the
     * no-op timer.
     */
    public static MetricsTimer createTimer(MetricsReporter collector, String source) {
        return collector != null ? collector.createTimer(source) : new NullMetricTimer();
    }

    /**
     * Builds the recording timer directly, bound to this collector, source and event name.
     */
    public static MetricsTimer createTimer(MetricsReporter collector, String source, String eventName) {
        return collector != null ? new RecordingMetricTimer(collector, source, eventName) : new NullMetricTimer();
    }

    // Timer that records nothing; used when no collector is available.
    public static final class NullMetricTimer extends MetricsTimer {
        @Override
        public void setEventName(String eventName) {
        }

        @Override
        public double stop() {
            // -1 matches the value a recording timer returns when it records nothing.
            return -1.0d;
        }

        @Override
        public void cancel() {
        }

        @Override
        public double finish() {
            return -1.0d;
        }

        @Override
        public void markEnd() {
        }

        @Override
        public void start() {
        }
    }

    static final class RecordingMetricTimer extends MetricsTimer {
        private static final String TAG = "com.amazon.identity.auth.device.bk$a";
        private final MetricsReporter collector;
        private boolean cancelled = false;
        private long endNanos;
        private String eventName;
        private final String source;
        private long startNanos;

        public RecordingMetricTimer(MetricsReporter metricsCollector, String source, String eventName) {
            this.collector = metricsCollector;
            this.source = source;
            this.eventName = eventName;
            // -1 marks start and end as unset; stop checks these values.
            this.startNanos = -1;
            this.endNanos = -1;
        }

        @Override
        public void start() {
            this.startNanos = System.nanoTime();
        }

        @Override
        public double stop() {
            long duration = 0;
            if (TextUtils.isEmpty(this.eventName)) {
                AppUtils.logDebug(TAG);
                return -1.0d;
            } else if (this.cancelled) {
                return -1.0d;
            } else {
                if (this.startNanos < 0) {
                    String str = TAG;
                    new StringBuilder("Timer not started: ").append(this.eventName);
                    AppUtils.logDebug(str);
                    return -1.0d;
                }
                // Duration in milliseconds, up to the marked end if one was set
                if (this.endNanos > 0) {
                    duration = (this.endNanos - this.startNanos) / 1000000;
                } else {
                    duration = (System.nanoTime() - this.startNanos) / 1000000;
                }
                // Resetting before the collector check means a second stop without a new start
                // returns -1, even when this call recorded nothing.
                this.startNanos = -1;
                this.endNanos = -1;
                if (this.collector == null) {
                    AppUtils.w(TAG, "Could not record timer because no collector was set");
                    return -1.0d;
                }
                this.collector.recordTimer(this.source, this.eventName, duration);
                return (double) duration;
            }
        }

        @Override
        public void cancel() {
            // Nothing clears this flag, so every later stop on this timer returns -1.
            this.cancelled = true;
        }

        @Override
        public double finish() {
            // Stopping before cancelling lets this call record once, then blocks any further
            // recording.
            double duration = stop();
            cancel();
            return duration;
        }

        @Override
        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public void markEnd() {
            // Fixes the end time; without it, stop measures up to the moment it is called.
            this.endNanos = System.nanoTime();
        }
    }
}
