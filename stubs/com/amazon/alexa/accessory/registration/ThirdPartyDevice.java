// Stand-in for the accessory SDK's ThirdPartyDevice: another maker's device, by serial number and type.
package com.amazon.alexa.accessory.registration;

public final class ThirdPartyDevice {
    private final String serialNumber;
    private final String deviceType;

    public ThirdPartyDevice(String serialNumber, String deviceType) {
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
