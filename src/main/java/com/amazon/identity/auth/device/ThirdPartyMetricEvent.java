/*
 * Builds a third-party MetricEvent from the values ThirdPartyBuilder collects, entirely inside the
 * constructor. record hands it to the Android client from MinervaAndroidClientHolder and skips
 * silently when that client is null. The class mirrors FirstPartyMetricEvent with four
 * differences: it uses the config's third-party metric id, adds fewer predefined fields (no device
 * type or marketplace), checks emptiness with TextUtils, and always sends a count.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.MapVersionUtils;
import com.amazon.identity.platform.metric.minerva.client.MinervaAndroidClientHolder;
import com.amazon.minerva.client.thirdparty.api.MetricEvent;
import com.amazon.minerva.client.thirdparty.api.Predefined;

/**
 * This is a wrapper class which is used to encapsulate the sending of minerva event.
 */
public final class ThirdPartyMetricEvent extends MinervaMetricEvent {

    /**
     * Ready once the constructor ends; record reuses it on every call.
     */
    private final MetricEvent metricEvent;
    private final MetricConfig config;

    /**
     * Builder for {@link ThirdPartyMetricEvent} instances.
     */
    static class ThirdPartyBuilder extends BaseBuilder {
        protected MinervaMetricEvent buildInstance() {
            return buildEvent();
        }

        protected ThirdPartyMetricEvent buildEvent() {
            ThirdPartyMetricEvent event = new ThirdPartyMetricEvent(eventName, subEventName, reasonCode, url, configKey,
                    configValue, count, durationMs, success, mClientIdentifier,
                    counterBuilder == null ? "" : counterBuilder.toString(), config);
            return event;
        }
    }

    private ThirdPartyMetricEvent(String eventName, String subEventName, String reasonCode, String url, String configKey, String configValue,
                                  Long count, Double durationMs, Boolean success, String clientIdentifier, String counters, MetricConfig config) {
        super(eventName, subEventName, reasonCode, url, configKey, configValue, count, durationMs, success,
                MapVersionUtils.getMapVersion(), clientIdentifier, counters);

        // A builder that never called setConfig leaves config null, so the event uses
        // MetricConfigs.defaultConfig and therefore drops counters.
        if (null == config) {
            this.config = MetricConfigs.defaultConfig;
        } else {
            this.config = config;
        }

        // Takes getThirdPartyMetricId rather than the first-party id from the same config.
        metricEvent = new MetricEvent(this.config.getNamespace(), this.config.getThirdPartyMetricId());

        // general
        metricEvent.addPredefined(Predefined.PLATFORM);
        metricEvent.addPredefined(Predefined.BUILD_TYPE);
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.MODEL);
        metricEvent.addPredefined(Predefined.HARDWARE);
        metricEvent.addPredefined(Predefined.TIME_ZONE);
        metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);

        metricEvent.addString("map_version", MapVersionUtils.getMapVersion());
        metricEvent.addString("client_identifier", getClientIdentifier());

        metricEvent.addLong("occurrence", 1);

        // TextUtils.isEmpty treats null and "" alike, so blank strings are omitted.
        if (!TextUtils.isEmpty(eventName)) {
            metricEvent.addString("event_name", eventName);
        }

        if (!TextUtils.isEmpty(subEventName)) {
            metricEvent.addString("subevent_name", subEventName);
        }

        if (null != success) {
            metricEvent.addBoolean("success", success);
        }

        // Count is always sent: a null count becomes 1, and since BaseBuilder has no count setter,
        // events from ThirdPartyBuilder report 1.
        if (null != count) {
            metricEvent.addLong("count", count);
        } else {
            metricEvent.addLong("count", 1);
        }

        if (null != durationMs) {
            metricEvent.addDouble("duration_ms", durationMs);
        }

        if (!TextUtils.isEmpty(reasonCode)) {
            metricEvent.addString("reason_code", reasonCode);
        }

        if (!TextUtils.isEmpty(url)) {
            metricEvent.addString("url", url);
        }

        if (!TextUtils.isEmpty(configKey)) {
            metricEvent.addString("config_key", configKey);
        }

        if (!TextUtils.isEmpty(configValue)) {
            metricEvent.addString("config_value", configValue);
        }

        // Both a non-empty string and a config with counters enabled are required, so with the
        // default config counters are never sent.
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
        if (null != MinervaAndroidClientHolder.getAndroidClient()) {
            // third party metric is thirdparty MetricEvent
            MinervaAndroidClientHolder.getAndroidClient().record(metricEvent);
        }
    }
}
