// Stand-in for the accessory SDK's DeviceDeregistrationRequest: asks to remove a device from the user's account.
package com.amazon.alexa.accessory.registration;

public final class DeviceDeregistrationRequest {
    private final String serialNumber;

    public DeviceDeregistrationRequest(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
