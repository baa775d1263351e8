// Stand-in for the cloud SDK's remote configuration manager: serves the default configuration it is built with, one
// document a label. A sync fetches each label's document from the app's services (GET remote-config/<label>.json at a
// placeholder host that services.origin replaces) and reports the configuration modified when a document differs
// from the one held; a label with no document (404), no setting or no service at the origin leaves it unmodified.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException;

import com.amazon.wellness.platform.util.ServiceOriginKt;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteConfigurationManager {
    private static final String SERVICE_URL = "https://remote-config.service.example/remote-config/";
    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<>();

    private final String appId;
    private volatile Configuration configuration;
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
        Configuration held = configuration;
        if (held == null) {
            callback.onFailure(new ConfigurationNotFoundException("No configuration for " + appId));
            return;
        }
        try {
            JSONObject synced = new JSONObject(held.getAsJsonObject().toString());
            boolean modified = false;
            ObjectMapper mapper = new ObjectMapper();
            for (Iterator<String> labels = held.getAsJsonObject().keys(); labels.hasNext(); ) {
                String label = labels.next();
                String document = fetch(ServiceOriginKt.serviceUrl(SERVICE_URL + label + ".json"));
                if (document != null && !mapper.readTree(document)
                        .equals(mapper.readTree(synced.get(label).toString()))) {
                    synced.put(label, new JSONObject(document));
                    modified = true;
                }
            }
            if (modified) {
                configuration = new Configuration(synced);
                callback.onConfigurationModified(configuration);
            } else {
                callback.onConfigurationUnmodified(held);
            }
        } catch (ConnectException | UnknownHostException e) {
            // no service at the origin (or the placeholder host): nothing is fetched
            callback.onConfigurationUnmodified(held);
        } catch (IOException | JSONException e) {
            callback.onFailure(e);
        }
    }

    /** The body of a GET of {@code url}, or null when the service has no document there (404). */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Remote configuration service answered " + code + " for " + url);
            }
            try (InputStream body = connection.getInputStream()) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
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
