// Stand-in for the cloud SDK's remote configuration sync callback.
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onFailure(Exception exception);

    void onThrottle(long waitPeriodInMillis);
}
