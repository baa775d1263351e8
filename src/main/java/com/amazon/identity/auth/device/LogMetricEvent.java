/*
 * Builds a MinervaMetricEvent subclass that creates no client MetricEvent. LogBuilder passes its
 * fields to the private constructor, which only stores them through the base class. record
 * composes a description from toString and calls AppUtils.logTag with TAG.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.auth.device.utils.MapVersionUtils;

/**
 * Metric event that is only written to the log.
 */
public final class LogMetricEvent extends MinervaMetricEvent {

    private static final String TAG = "bt";

    /**
     * Builder for {@link LogMetricEvent} instances.
     */
    static class LogBuilder extends BaseBuilder {
        protected MinervaMetricEvent buildInstance() {
            return buildEvent();
        }

        /**
         * Unlike the first- and third-party builders, this one never reads the config field, since
         * no MetricEvent is built.
         */
        protected LogMetricEvent buildEvent() {
            LogMetricEvent event = new LogMetricEvent(eventName, subEventName, reasonCode, url, configKey,
                    configValue, count, durationMs, success, mClientIdentifier,
                    counterBuilder == null ? "" : counterBuilder.toString());
            return event;
        }
    }

    private LogMetricEvent(String eventName, String subEventName, String reasonCode, String url, String configKey, String configValue,
                           Long count, Double durationMs, Boolean success, String clientIdentifier, String counters) {
        super(eventName, subEventName, reasonCode, url, configKey, configValue, count, durationMs, success,
                MapVersionUtils.getMapVersion(), clientIdentifier, counters);
    }


    /*
     * Public methods
     */
    @Override
    public void record() {
        // toString lists every stored field, including the counters string and the defaulted
        // client identifier.
        final StringBuilder sb = new StringBuilder();
        sb.append("recordEvent: ");
        sb.append(toString());

        AppUtils.logTag(TAG);
    }
}
