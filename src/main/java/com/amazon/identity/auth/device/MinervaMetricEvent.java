/*
 * Base for metric events: holds the values every event carries and defines the fluent builder
 * shared by the three concrete kinds. A caller gets a builder from newFirstPartyBuilder,
 * newThirdPartyBuilder or newLogBuilder and chains setters and counter calls that change the
 * builder's fields. It then calls build, which reaches the subclass's buildInstance and so its
 * private constructor, and that constructor passes the values here. Each subclass implements
 * record to send or log the finished event. Nothing in the builder is synchronized.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.AppUtils;

/**
 * Every field is final and set once in the constructor; subclasses receive the same values as
 * constructor arguments and read back only the client identifier.
 */
public abstract class MinervaMetricEvent {
    private final String mapVersion;
    private final String eventName;
    private final String subEventName;
    private final String reasonCode;
    private final String url;
    private final String configKey;
    private final String configValue;
    private final Long count;
    private final Double durationMs;
    private final Boolean success;
    private final String mClientIdentifier;
    /**
     * Comma-separated counter list produced by BaseBuilder, or empty when no counter was added.
     */
    private final String counters;

    public String getClientIdentifier() {
        return mClientIdentifier;
    }

    /**
     * Builder for {@link MinervaMetricEvent} instances.
     */
    static abstract class BaseBuilder<T extends MinervaMetricEvent> implements MetricEventBuilder<T> {
        /**
         * Package-private so subclass builders can hand these fields straight to their
         * constructors; any field not set stays null.
         */
        String eventName;
        String subEventName;
        String reasonCode;
        String url;
        String configKey;
        String configValue;
        Long count;
        Double durationMs;
        Boolean success;
        String mClientIdentifier;
        /**
         * Created lazily by the first counter call, so null means no counters and the first entry
         * needs no leading comma.
         */
        StringBuilder counterBuilder;
        /**
         * Read by the first- and third-party builders only; LogBuilder ignores it.
         */
        MetricConfig config;

        public MetricEventBuilder<T> setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public MetricEventBuilder<T> setSubEventName(String subEventName) {
            this.subEventName = subEventName;
            return this;
        }

        public MetricEventBuilder<T> setReasonCode(String reasonCode) {
            this.reasonCode = reasonCode;
            return this;
        }

        public MetricEventBuilder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public MetricEventBuilder<T> setDurationMs(Double durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public MetricEventBuilder<T> setSuccess(Boolean success) {
            this.success = success;
            return this;
        }

        public MetricEventBuilder<T> setClientIdentifier(String clientIdentifier) {
            this.mClientIdentifier = clientIdentifier;
            return this;
        }

        @Override
        public MetricEventBuilder<T> setConfig(MetricConfig config) {
            this.config = config;
            return this;
        }

        @Override
        public MetricEventBuilder<T> addCounter(String name, Double value) {
            // Counters form one string of name=value pairs joined by commas. For example,
            // addCounter("a", 1.0) then addCounter("b", 2.5) gives "a=1.0,b=2.5", and a null value
            // is written as "null".
            if (null == counterBuilder) {
                counterBuilder = new StringBuilder(name);
                counterBuilder.append("=").append(value);
            } else {
                counterBuilder.append(",").append(name).append("=").append(value);
            }
            return this;
        }

        @Override
        public MetricEventBuilder<T> appendCounter(String name) {
            // Adds a bare name with no "=", so addCounter("a", 1.0) then appendCounter("b") yields
            // "a=1.0,b"; repeated names are not checked and appear twice.
            if (null == counterBuilder) {
                counterBuilder = new StringBuilder(name);
            } else {
                counterBuilder.append(",").append(name);
            }
            return this;
        }

        @Override
        public String getCounters() {
            return (null == counterBuilder) ? "" : counterBuilder.toString();
        }

        @Override
        public T build() {
            // Each call creates a new event from the builder's current fields, so one builder can
            // produce several events.
            return buildInstance();
        }

        protected abstract T buildInstance();
    }

    public MinervaMetricEvent(String eventName, String subEventName, String reasonCode, String url, String configKey, String configValue,
                                 Long count, Double durationMs, Boolean success, String mapVersion, String clientIdentifier, String counters) {
        this.eventName = eventName;
        this.subEventName = subEventName;
        this.reasonCode = reasonCode;
        this.url = url;
        this.configKey = configKey;
        this.configValue = configValue;
        this.count = count;
        this.durationMs = durationMs;
        this.success = success;
        this.mapVersion = mapVersion;
        this.counters = counters;
        // TextUtils.isEmpty treats null and "" alike, so either one is replaced by
        // AppUtils.getPackageName().
        this.mClientIdentifier = TextUtils.isEmpty(clientIdentifier) ? AppUtils.getPackageName() : clientIdentifier;
    }

    /**
     * Records the metric event
     */
    public abstract void record();

    @Override
    public String toString() {
        // LogMetricEvent.record uses this text; null fields print as null, and string values are
        // wrapped in single quotes.
        return "MinervaMetricEvent{" +
                "eventName='" + eventName + '\'' +
                ", subEventName='" + subEventName + '\'' +
                ", reasonCode='" + reasonCode + '\'' +
                ", url='" + url + '\'' +
                ", configKey='" + configKey + '\'' +
                ", configValue='" + configValue + '\'' +
                ", count=" + count +
                ", durationMs=" + durationMs +
                ", success=" + success +
                ", mapVersion='" + mapVersion + '\'' +
                ", clientIdentifier='" + mClientIdentifier + '\'' +
                ", counters='" + counters + '\'' +
                '}';
    }

    /**
     * Each factory returns a fresh builder, and the builder's type decides which record behaviour
     * the built event has.
     */
    public static ThirdPartyMetricEvent.ThirdPartyBuilder newThirdPartyBuilder() {
        return new ThirdPartyMetricEvent.ThirdPartyBuilder();
    }

    public static LogMetricEvent.LogBuilder newLogBuilder() {
        return new LogMetricEvent.LogBuilder();
    }

    public static FirstPartyMetricEvent.FirstPartyBuilder newFirstPartyBuilder() {
        return new FirstPartyMetricEvent.FirstPartyBuilder();
    }

    /**
     * Interface to build an Event instance
     *
     * @param <T> concrete child class of {@link MinervaMetricEvent}
     */
    public interface MetricEventBuilder<T extends MinervaMetricEvent> {
        /**
         * Set event name
         *
         * @param eventName event name
         */
        MetricEventBuilder<T> setEventName(String eventName);

        /**
         * Set sub-event name
         *
         * @param subEventName sub-event name
         */
        MetricEventBuilder<T> setSubEventName(String subEventName);

        /**
         * Set reason code
         *
         * @param reasonCode reason code
         */
        MetricEventBuilder<T> setReasonCode(String reasonCode);

        /**
         * Set URL
         *
         * @param url associated with event
         */
        MetricEventBuilder<T> setUrl(String url);

        /**
         * Set duration in milliseconds
         *
         * @param durationMs duration in milliseconds
         */
        MetricEventBuilder<T> setDurationMs(Double durationMs);

        /**
         * Set success flag
         *
         * @param success true if event succeeded, false if it failed
         */
        MetricEventBuilder<T> setSuccess(Boolean success);

        /**
         * A null or empty identifier makes the event use the app package name instead.
         */
        MetricEventBuilder<T> setClientIdentifier(String clientIdentifier);

        /**
         * Add counter to counters string
         *
         * @param name  counter name
         * @param value counter value
         */
        MetricEventBuilder<T> addCounter(String name, Double value);

        /**
         * Add a counter name without value to counters
         *
         * @param name counter name
         */
        MetricEventBuilder<T> appendCounter(String name);

        /**
         * Get all counters added
         *
         * @return string containing all counters, empty string if no counters added
         */
        String getCounters();

        /**
         * Set metric configuration
         *
         * @param config config to log this event into
         */
        MetricEventBuilder<T> setConfig(MetricConfig config);

        /**
         * build the MinervaMetricEvent instance
         *
         * @return instance of metric
         */
        T build();
    }
}
