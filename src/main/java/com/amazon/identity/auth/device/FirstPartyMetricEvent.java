/*
 * Turns the values collected by FirstPartyBuilder into a client-library MetricEvent, entirely
 * inside the constructor, and record hands that prepared event to the client in
 * MinervaClientHolder. The builder passes its fields and its joined counter string to the private
 * constructor. The constructor stores the shared values in MinervaMetricEvent, picks a
 * MetricConfig, and then adds the predefined device fields, fixed strings and each optional value
 * that is present. The event's attributes are copied at construction, so later builder calls do
 * not change an event that is already built.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.MapVersionUtils;
import com.amazon.identity.auth.device.utils.StringUtils2;
import com.amazon.identity.platform.metric.minerva.client.MinervaClientHolder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

/**
 * This is a wrapper class which is used to encapsulate the sending of minerva event.
 */
public final class FirstPartyMetricEvent extends MinervaMetricEvent {

    /**
     * Fully populated by the constructor; record sends this same object on every call.
     */
    private final MetricEvent metricEvent;
    /**
     * Never null after construction, because a null argument falls back to
     * MetricConfigs.defaultConfig.
     */
    private final MetricConfig config;

    /**
     * Builder for {@link FirstPartyMetricEvent} instances.
     */
    static class FirstPartyBuilder extends BaseBuilder {
        protected MinervaMetricEvent buildInstance() {
            return buildEvent();
        }

        /**
         * BaseBuilder has no setters for configKey, configValue or count, so they reach the
         * constructor as null and are left out. With no counters added, the empty string is
         * passed.
         */
        protected FirstPartyMetricEvent buildEvent() {
            FirstPartyMetricEvent event = new FirstPartyMetricEvent(eventName, subEventName, reasonCode, url, configKey,
                    configValue, count, durationMs, success, mClientIdentifier,
                    counterBuilder == null ? "" : counterBuilder.toString(), config);
            return event;
        }
    }

    private FirstPartyMetricEvent(String eventName, String subEventName, String reasonCode, String url, String configKey, String configValue,
                                  Long count, Double durationMs, Boolean success, String clientIdentifier, String counters, MetricConfig config) {
        super(eventName, subEventName, reasonCode, url, configKey, configValue, count, durationMs, success,
                MapVersionUtils.getMapVersion(), clientIdentifier, counters);

        if (null == config) {
            this.config = MetricConfigs.defaultConfig;
        } else {
            this.config = config;
        }

        // The chosen config supplies both the namespace and the first-party metric id this event
        // is filed under.
        metricEvent = new MetricEvent(this.config.getNamespace(), this.config.getFirstPartyMetricId());

        // general
        metricEvent.addPredefined(Predefined.PLATFORM);
        metricEvent.addPredefined(Predefined.BUILD_TYPE);
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.MODEL);
        metricEvent.addPredefined(Predefined.HARDWARE);
        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.TIME_ZONE);
        metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
        metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);

        metricEvent.addString("map_version", MapVersionUtils.getMapVersion());
        metricEvent.addString("client_identifier", getClientIdentifier());

        // Every event carries occurrence 1, whatever the count field holds.
        metricEvent.addLong("occurrence", 1);

        // Optional values are added only when present: strings must pass StringUtils2.isEmpty and
        // boxed values must be non-null, so an absent value is omitted rather than sent blank.
        if (!StringUtils2.isEmpty(eventName)) {
            metricEvent.addString("event_name", eventName);
        }

        if (!StringUtils2.isEmpty(subEventName)) {
            metricEvent.addString("subevent_name", subEventName);
        }

        if (null != success) {
            metricEvent.addBoolean("success", success);
        }

        if (null != count) {
            metricEvent.addLong("count", count);
        }

        if (null != durationMs) {
            metricEvent.addDouble("duration_ms", durationMs);
        }

        if (!StringUtils2.isEmpty(reasonCode)) {
            metricEvent.addString("reason_code", reasonCode);
        }

        if (!StringUtils2.isEmpty(url)) {
            metricEvent.addString("url", url);
        }

        if (!StringUtils2.isEmpty(configKey)) {
            metricEvent.addString("config_key", configKey);
        }

        if (!StringUtils2.isEmpty(configValue)) {
            metricEvent.addString("config_value", configValue);
        }

        // Counters need a non-empty string and a config that enables them, so with defaultConfig a
        // string like "a=1.0,b" is dropped, while alternateConfig keeps it.
        if (!TextUtils.isEmpty(counters) && this.config.isCountersEnabled()) {
            metricEvent.addString("counters", counters);
        }
    }


    /*
     * Public methods
     */
    @Override
    public void record() {
        //only record the event if we have a valid client
        if (null != MinervaClientHolder.getClient()) {
            //first party metric is still regular MetricEvent
            MinervaClientHolder.getClient().record(metricEvent);
        }
    }
}
