/*
 * Implements the remote-configuration sync callback by turning each delivered configuration into
 * custom metrics settings. On both modified and unmodified results, it reads the configuration as
 * JSON, extracts the domain metrics section through the parser and hands that to the helper.
 * Failures and throttling are only logged, so nothing changes until a later sync delivers a
 * configuration.
 */
package com.amazon.minerva.client.thirdparty.configuration;

import android.util.Log;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the customer's remote configuration, parses it using {@link AssetFileParser}
 * and passes it to {@link MetricsConfigurationHelper}.
 */
public class CustomRemoteMetricsConfigurationUpdater implements ConfigurationSyncCallback {
    private static final String TAG = "CustomRemoteMetricsConfigurationUpdater";

    private MetricsConfigurationHelper mMetricsConfigurationHelper;
    private AssetFileParser mAssetFileParser;

    public CustomRemoteMetricsConfigurationUpdater(MetricsConfigurationHelper metricsConfigurationHelper,
                                                   AssetFileParser assetFileParser) {
        mMetricsConfigurationHelper = metricsConfigurationHelper;
        mAssetFileParser = assetFileParser;
    }

    /**
     * Invoked on both modified and unmodified sync results. This is the function where the new
     * client's metric configuration is set.
     */
    private void setCustomConfigurations(Configuration config) {
        JSONObject configJson = config.getAsJsonObject();
        JSONObject domainConfigJson;
        try {
            // A JSONException here returns before the helper is called, so whatever custom
            // configuration the helper already holds stays in effect.
            domainConfigJson = mAssetFileParser.getDomainMetricsConfiguration(configJson);
        } catch (JSONException jsonException) {
            Log.e(TAG, "An error occurs when retrieving domain configuration.", jsonException);
            return;
        }

        mMetricsConfigurationHelper.setCustomMetricsConfiguration(domainConfigJson);
    }

    @Override
    public void onConfigurationModified(Configuration configuration) {
        setCustomConfigurations(configuration);
        Log.i(TAG, "Customer's Remote configuration is changed, and update local metric configurations.");
    }

    @Override
    public void onConfigurationUnmodified(Configuration configuration) {
        // Unmodified results are applied too, re-setting the same values so local settings are
        // forced to match the remote ones.
        setCustomConfigurations(configuration);
        Log.i(TAG, "Customer's  Remote configuration is unchanged, but still update local metric configurations " +
                "to ensure the match.");
    }

    @Override
    public void onFailure(Exception e) {
        Log.e(TAG, "Customer's  Remote configuration sync failed, and wait for next cycle.", e);
    }

    @Override
    public void onThrottle(long retryAfter) {
        // retryAfter is taken as milliseconds and integer division truncates, so 150000 logs 2
        // minutes and anything under 60000 logs 0.
        long delayMinutes = retryAfter / 1000 / 60;
        Log.w(TAG, String.format("Customer's  Remote configuration sync was throttled, " +
                "and can retry in %d minutes.", delayMinutes));
    }
}
