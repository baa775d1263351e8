// Stand-in for the cloud SDK's remote configuration manager: serves the default configuration it is built with; no cloud service is reached, so a sync never modifies it.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigurationManager {
    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<>();

    private final String appId;
    private final Configuration configuration;
    private final Attributes attributes = new Attributes();

    private RemoteConfigurationManager(String appId, JSONObject defaultConfiguration) {
        this.appId = appId;
        this.configuration = defaultConfiguration == null ? null : new Configuration(defaultConfiguration);
    }

    public static Builder forAppId(Context context, String appId) {
        return new Builder(appId);
    }

    public Configuration openConfiguration() {
        if (configuration == null) {
            throw new ConfigurationNotFoundException("No configuration for " + appId);
        }
        return configuration;
    }

    public Attributes openAttributes() {
        return attributes;
    }

    public void sync(ConfigurationSyncCallback callback) {
        if (configuration == null) {
            callback.onFailure(new ConfigurationNotFoundException("No configuration for " + appId));
        } else {
            callback.onConfigurationUnmodified(configuration);
        }
    }

    public static class Builder {
        private final String appId;
        private JSONObject defaultConfiguration;

        Builder(String appId) {
            this.appId = appId;
        }

        public Builder withDefaultConfiguration(JSONObject configuration) {
            this.defaultConfiguration = configuration;
            return this;
        }

        /** One manager per app id: the first one built is returned again. */
        public RemoteConfigurationManager createOrGet() {
            synchronized (MANAGERS) {
                RemoteConfigurationManager manager = MANAGERS.get(appId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(appId, defaultConfiguration);
                    MANAGERS.put(appId, manager);
                }
                return manager;
            }
        }
    }
}
