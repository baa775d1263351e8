// Stand-in for the cloud SDK's remote configuration targeting attributes.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
    private final Map<String, Object> attributes = new HashMap<>();

    public synchronized Attributes addAttribute(String name, Boolean value) {
        attributes.put(name, value);
        return this;
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return new HashMap<>(attributes);
    }
}
