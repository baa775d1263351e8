/*
 * Holds the two fixed MetricConfig instances that events choose between, and FirstPartyMetricEvent
 * and ThirdPartyMetricEvent fall back to defaultConfig when a builder is given no config. Each
 * config supplies a namespace, separate metric ids for first- and third-party events, and a
 * counters flag.
 */
package com.amazon.identity.auth.device;

/**
 * Static utility class for registered metric configurations.
 */
public final class MetricConfigs {

    /**
     * Default metric configuration
     */
    public static final MetricConfig defaultConfig = new DefaultConfig();

    /**
     * Alternate metric configuration
     */
    public static final MetricConfig alternateConfig = new AlternateConfig();


    /**
     * Counters are disabled here, so events using this config drop their counters string.
     */
    static class DefaultConfig implements MetricConfig {

        @Override
        public String getNamespace() {
            return "sxayqhri";
        }

        @Override
        public String getThirdPartyMetricId() {
            return "6fb2/2/03330410";
        }

        @Override
        public String getFirstPartyMetricId() {
            return "4zkx/2/02330410";
        }

        @Override
        public boolean isCountersEnabled() {
            return false;
        }
    }

    /**
     * Enables counters, so events built with setConfig(MetricConfigs.alternateConfig) send their
     * counters string.
     */
    static class AlternateConfig implements MetricConfig {

        @Override
        public String getNamespace() {
            return "ersmqpys";
        }

        @Override
        public String getThirdPartyMetricId() {
            return "w4fl/2/01330410";
        }

        @Override
        public String getFirstPartyMetricId() {
            return "q4kk/2/03330410";
        }

        @Override
        public boolean isCountersEnabled() {
            return true;
        }
    }
}
