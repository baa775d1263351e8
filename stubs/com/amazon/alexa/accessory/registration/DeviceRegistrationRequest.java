// Stand-in for the accessory SDK's DeviceRegistrationRequest: asks to register a device to the user's account.
package com.amazon.alexa.accessory.registration;

public final class DeviceRegistrationRequest {
    private final DeviceRegistrationRequestIdentifier identifier;

    public DeviceRegistrationRequest(DeviceRegistrationRequestIdentifier identifier) {
        this.identifier = identifier;
    }

    public DeviceRegistrationRequestIdentifier getIdentifier() {
        return identifier;
    }
}
