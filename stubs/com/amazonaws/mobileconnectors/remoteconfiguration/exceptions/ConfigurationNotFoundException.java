// Stand-in for the cloud SDK's error for a remote configuration that does not exist.
package com.amazonaws.mobileconnectors.remoteconfiguration.exceptions;

public class ConfigurationNotFoundException extends RuntimeException {
    public ConfigurationNotFoundException(String message) {
        super(message);
    }
}
