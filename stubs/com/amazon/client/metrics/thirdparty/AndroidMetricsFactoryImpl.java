// Stand-in for the client metrics library's Android factory: makes events that keep their values and hands
// recorded events to the GenericMetricsServiceAdapter, which keeps them.
package com.amazon.client.metrics.thirdparty;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.transport.OAuthHelper;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static AndroidMetricsFactoryImpl instance;

    private final GenericMetricsServiceAdapter service;
    private String deviceType;
    private String deviceId;
    private OAuthHelper oAuthHelper;

    private AndroidMetricsFactoryImpl(Context context) {
        this.service = GenericMetricsServiceAdapter.getInstance(context);
    }

    public static synchronized AndroidMetricsFactoryImpl getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidMetricsFactoryImpl(context);
        }
        return instance;
    }

    public static void setDeviceType(Context context, String deviceType) {
        getInstance(context).deviceType = deviceType;
    }

    public static void setDeviceId(Context context, String deviceId) {
        getInstance(context).deviceId = deviceId;
    }

    public static void setOAuthHelper(Context context, OAuthHelper oAuthHelper) {
        getInstance(context).oAuthHelper = oAuthHelper;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new BasicMetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent metricEvent) {
        service.record(metricEvent);
    }
}
