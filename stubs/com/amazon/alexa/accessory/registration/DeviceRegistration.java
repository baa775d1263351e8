// Stand-in for the accessory SDK's DeviceRegistration: a device registered to the user's account.
package com.amazon.alexa.accessory.registration;

public final class DeviceRegistration {
    private final DeviceRegistrationRequestIdentifier identifier;

    public DeviceRegistration(DeviceRegistrationRequestIdentifier identifier) {
        this.identifier = identifier;
    }

    public DeviceRegistrationRequestIdentifier getIdentifier() {
        return identifier;
    }
}
