// Stand-in for the sign-in library's device data error: the store has no value under the key asked for.
package com.amazon.identity.auth.device.api;

public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(String message) {
        super(message);
    }
}
