// Stand-in for the cloud SDK's remote configuration manager: plain; no configuration service is reachable, so the
// configuration is the default one it was built with and a sync leaves it unmodified.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigurationManager {
    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<>();

    private final String appId;
    private final JSONObject defaultConfiguration;
    private final Attributes attributes = new Attributes();

    private RemoteConfigurationManager(String appId, JSONObject defaultConfiguration) {
        this.appId = appId;
        this.defaultConfiguration = defaultConfiguration;
    }

    public static Builder forAppId(Context context, String appId) {
        return new Builder(appId);
    }

    public static class Builder {
        private final String appId;
        private JSONObject defaultConfiguration;

        Builder(String appId) {
            this.appId = appId;
        }

        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
            return this;
        }

        /** One manager per app id; later calls return the first one built. */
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

    public Configuration openConfiguration() {
        if (defaultConfiguration == null) {
            throw new ConfigurationNotFoundException("No configuration for " + appId);
        }
        return new Configuration(defaultConfiguration);
    }

    public Attributes openAttributes() {
        return attributes;
    }

    public void sync(ConfigurationSyncCallback callback) {
        try {
            callback.onConfigurationUnmodified(openConfiguration());
        } catch (ConfigurationNotFoundException e) {
            callback.onFailure(e);
        }
    }
}
