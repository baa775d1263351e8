// Stand-in for the cloud SDK's error when no configuration is stored or given as default.
package com.amazonaws.mobileconnectors.remoteconfiguration.exceptions;

public class ConfigurationNotFoundException extends RuntimeException {
    public ConfigurationNotFoundException(String message) {
        super(message);
    }
}
