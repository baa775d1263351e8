// Stand-in for the weblab client's runtime configuration: where and how the client keeps and refreshes treatments.
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.cache.CachePolicyType;

public interface IMobileWeblabRuntimeConfiguration {
    String getDirectory();

    int getMaxDegreeOfParallelism();

    CachePolicyType getCachePolicy();

    long getTtl();

    boolean isUpdateAtInitEnabled();

    boolean isCleanUpAtInitEnabled();
}
