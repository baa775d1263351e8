// Stand-in for the accessory SDK's FirstPartyDevice: a device of the maker's own, by serial number and type.
package com.amazon.alexa.accessory.registration;

public final class FirstPartyDevice {
    private final String serialNumber;
    private final String deviceType;

    public FirstPartyDevice(String serialNumber, String deviceType) {
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
