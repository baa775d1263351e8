// Stand-in for the sign-in library's metric configuration: where its metric events go.
package com.amazon.identity.auth.device;

public interface MetricConfig {
    String getNamespace();

    String getThirdPartyMetricId();

    String getFirstPartyMetricId();

    boolean isCountersEnabled();
}
