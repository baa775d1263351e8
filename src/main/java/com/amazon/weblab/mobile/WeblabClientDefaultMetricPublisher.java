package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Publishing default treatment metrics.
 */
class WeblabClientDefaultMetricPublisher {

    private final Set<String> mStaticWeblabs;
    private final String mClientIdentifier;

    /**
     * Initializes publisher with client identifier and set of static (non-missing) weblabs.
     * @param clientIdentifier the client identifier used for metrics
     * @param staticWeblabs the weblabs registered at client creation
     */
    WeblabClientDefaultMetricPublisher(final String clientIdentifier,
            final Set<String> staticWeblabs) {
        mClientIdentifier = clientIdentifier;
        // Copied at construction, so weblabs registered later count as dynamic in the metrics.
        mStaticWeblabs = Collections.unmodifiableSet(new HashSet<String>(staticWeblabs));
    }

        /**
         * Logging default treatments.
         * @param treatment Default treatment.
         */
    void checkAndPublishdDefaultWeblabRecorded(
            final TreatmentAssignment treatment) {
        if (shouldLogMetric(treatment)) {
            this.logMetric(treatment.getWeblabName(), 1);
        }
    }

        /**
         * Log metric only if it is defaulted by client.
         * @param treatment Default treatment.
         * @return True if the treatment is defaulted by client.
         */
    private boolean shouldLogMetric(final TreatmentAssignment treatment) {
        // Zero suggested expiration is set only by createDefaultTreatment here, so server
        // assignments with a real expiration are not counted.
        return treatment.getSuggestedExpiration() == 0;
    }

        /**
         * Log a default metric for use on each defaulted treatment.
         * Logs 2 metrics:
         *  1. Per client per weblab.
         *  2. Per client count if the weblab is static, another count if it is dynamic.
         */
    private void logMetric(final String weblabName, final int cnt) {
        // Static means registered when the client was built; any other name is dynamic.
        final boolean isStatic = this.mStaticWeblabs.contains(weblabName);

        // The weblab name is part of the metric name, so each defaulted weblab gets its own
        // metric.
        MobileWeblabMetricTask.logMetric(
                "WeblabClientBaseGetWeblabDefaultFilledByClient:" + weblabName,
                mClientIdentifier);

        if (isStatic) {
            MobileWeblabMetricTask.logMetric(
                    "WeblabClientBaseGetWeblabDefaultFilledByClientStatic",
                    mClientIdentifier, cnt);
        } else {
            MobileWeblabMetricTask.logMetric(
                    "WeblabClientBaseGetWeblabDefaultFilledByClientDynamic",
                    mClientIdentifier, cnt);
        }
    }
}
