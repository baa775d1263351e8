// Stand-in for the cloud SDK's remote configuration: a JSON document.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import org.json.JSONObject;

public class Configuration {
    private final JSONObject json;

    Configuration(JSONObject json) {
        this.json = json;
    }

    public JSONObject getAsJsonObject() {
        return json;
    }
}
