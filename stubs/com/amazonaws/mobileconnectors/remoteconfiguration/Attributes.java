// Stand-in for the cloud SDK's remote configuration targeting attributes: a map of named values.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized Attributes addAttribute(String name, boolean value) {
        values.put(name, value);
        return this;
    }
}
