package com.amazon.weblab.mobile.metrics;

import android.content.Context;

import com.amazon.client.metrics.common.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.common.Channel;
import com.amazon.client.metrics.common.MetricEvent;
import com.amazon.client.metrics.common.MetricsFactory;
import com.amazon.client.metrics.common.PeriodicMetricReporter;
import com.amazon.client.metrics.common.PeriodicMetricReporterImpl;
import com.amazon.client.metrics.common.Priority;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * A utility class to perform metrics recording for MWAC clients.
 *
 */
public class MobileWeblabMetricsUtil {
    /**
     * {@link Context} object for the application.
     */
    private static Context mApplicationContext;

    /**
     * {@link PeriodicMetricReporter} object.
     */
    private static PeriodicMetricReporter mPeriodicMetricReporter;

    /**
     * Map containing all periodic {@link MobileWeblabMetric} objects.
     * */
    private static ConcurrentMap<String, IMobileWeblabMetric> periodicMetricEvents = new ConcurrentHashMap<String, IMobileWeblabMetric>();

    /**
     * Fetches the periodic {@link MobileWeblabMetric} object for a given weblab client and a
     * specific metric. If the object does not exist, it will be instantiated.
     *
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     * @param metricName - Name of the metric to be created.
     *
     * @return {@link IMobileWeblabMetric} object.
     */
    public static IMobileWeblabMetric getPeriodicMobileWeblabMetric(String weblabClientIdentifier, String metricName) {
        // Both parts form the map key "identifier:metricName", so empty parts are rejected.
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier cannot be null or empty");
        }

        if (metricName == null || metricName.isEmpty()) {
            throw new IllegalArgumentException("metricName cannot be null or empty");
        }

        // Between this check and putIfAbsent, two threads can both create an event. Only the first
        // stored one is kept and returned, and the other is dropped.
        if (!periodicMetricEvents.containsKey(weblabClientIdentifier + ":" + metricName)) {
            // The event is tracked by the single shared reporter, which publishes it every 5
            // seconds.
            MetricEvent metricEvent = getPeriodicMetricReporter(weblabClientIdentifier).createTrackedMetricEvent("MobileWeblabAndroidClient",
                    mApplicationContext.getPackageName() + ":" + weblabClientIdentifier);
            MobileWeblabMetric metric = new MobileWeblabMetric(metricEvent);
            periodicMetricEvents.putIfAbsent(weblabClientIdentifier + ":" + metricName, metric);
        }
        return periodicMetricEvents.get(weblabClientIdentifier + ":" + metricName);
    }

    /**
     * Creates a new {@link MobileWeblabMetric} object for a given weblab client. The client is
     * responsible for persisting it if needed.
     *
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     * @return {@link IMobileWeblabMetric} object.
     */
    public static IMobileWeblabMetric createMobileWeblabMetric(String weblabClientIdentifier) {
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier cannot be null or empty");
        }
        // The application context is filled in by getMetricsFactory, which is called first.
        MetricEvent mMetricEvent = getMetricsFactory()
                .createMetricEvent("MobileWeblabAndroidClient", mApplicationContext.getPackageName() + ":" + weblabClientIdentifier);
        return new MobileWeblabMetric(mMetricEvent);
    }

    /**
     * Records the {@link MobileWeblabMetric}.
     *
     * @param mobileWeblabMetric - {@link IMobileWeblabMetric} object
     */
    public static void recordMobileWeblabMetric(IMobileWeblabMetric mobileWeblabMetric) {
        if (mobileWeblabMetric == null) {
            throw new IllegalArgumentException("mobileWeblabMetric cannot be null");
        }
        // Requires getMetric to return a MetricEvent, which MobileWeblabMetric always does.
        MetricEvent metricEventMetric = (MetricEvent) mobileWeblabMetric.getMetric();
        getMetricsFactory().record(metricEventMetric);
    }

    /**
     * Records the {@link MobileWeblabMetric} with high priority on the non-anonymous channel.
     *
     * @param mobileWeblabMetric - {@link IMobileWeblabMetric} object
     */
    public static void recordHighPriorityMobileWeblabMetric(IMobileWeblabMetric mobileWeblabMetric) {
        if (mobileWeblabMetric == null) {
            throw new IllegalArgumentException("mobileWeblabMetric cannot be null");
        }
        MetricEvent metricEventMetric = (MetricEvent) mobileWeblabMetric.getMetric();
        getMetricsFactory().record(metricEventMetric, Priority.HIGH, Channel.NON_ANONYMOUS);
    }

    /**
     * Fetches the {@link MetricsFactory} for the Android platform.
     *
     * @return {@link MetricsFactory} object.
     */
    private static MetricsFactory getMetricsFactory() {
        // The context is resolved lazily on first use from the holder.
        if (mApplicationContext == null) {
            mApplicationContext = ApplicationContextHolder.getApplicationContext();
        }

        return AndroidMetricsFactoryImpl.getInstance(mApplicationContext);
    }

    /**
     * Fetches the {@link PeriodicMetricReporter}.
     *
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     * @return {@link PeriodicMetricReporter} object.
     */
    private static synchronized PeriodicMetricReporter getPeriodicMetricReporter(String weblabClientIdentifier) {
        if (mApplicationContext == null) {
            mApplicationContext = ApplicationContextHolder.getApplicationContext();
        }

        // One reporter serves every client. Its source name uses the identifier of the first
        // client that asks, and the method is synchronized so only one reporter is started.
        if (mPeriodicMetricReporter == null) {
            mPeriodicMetricReporter = new PeriodicMetricReporterImpl(getMetricsFactory(), "MobileWeblabAndroidClient",
                    mApplicationContext.getPackageName() + ":" + weblabClientIdentifier);
            // This is the source of the 5-second publishing period for periodic metrics.
            mPeriodicMetricReporter.startRecordingPeriodically(5L, TimeUnit.SECONDS);
        }
        return mPeriodicMetricReporter;
    }

}
