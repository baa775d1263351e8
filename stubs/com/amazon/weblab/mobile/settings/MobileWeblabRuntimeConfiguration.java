// Stand-in for the weblab client's runtime configuration: the storage directory, the endpoint, and whether
// treatments are refreshed when the client starts.
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.cache.CachePolicyType;

import java.util.concurrent.TimeUnit;

public class MobileWeblabRuntimeConfiguration implements IMobileWeblabRuntimeConfiguration {
    private static final int MAX_DEGREE_OF_PARALLELISM = 2;
    private static final long TTL = TimeUnit.DAYS.toMillis(1);

    private final String directory;
    private MobileWeblabServiceEndpoint endpoint = MobileWeblabServiceEndpoint.PROD;
    private boolean updateAtInitEnabled;
    private boolean cleanUpAtInitEnabled;

    public MobileWeblabRuntimeConfiguration(String directory) {
        this.directory = directory;
    }

    public void setEndpoint(MobileWeblabServiceEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    @Override
    public int getMaxDegreeOfParallelism() {
        return MAX_DEGREE_OF_PARALLELISM;
    }

    @Override
    public CachePolicyType getCachePolicy() {
        return CachePolicyType.TTL;
    }

    @Override
    public long getTtl() {
        return TTL;
    }

    @Override
    public boolean isUpdateAtInitEnabled() {
        return updateAtInitEnabled;
    }

    public void setUpdateAtInitEnabled(boolean updateAtInitEnabled) {
        this.updateAtInitEnabled = updateAtInitEnabled;
    }

    @Override
    public boolean isCleanUpAtInitEnabled() {
        return cleanUpAtInitEnabled;
    }
}
