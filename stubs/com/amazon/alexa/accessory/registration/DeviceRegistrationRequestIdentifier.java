// Stand-in for the accessory SDK's DeviceRegistrationRequestIdentifier: which device a registration is for, one of a
// first-party device, a first-party cluster of devices or a third-party device.
package com.amazon.alexa.accessory.registration;

public final class DeviceRegistrationRequestIdentifier {
    private final FirstPartyDevice firstPartyDevice;
    private final FirstPartyClusterDevice firstPartyClusterDevice;
    private final ThirdPartyDevice thirdPartyDevice;

    public DeviceRegistrationRequestIdentifier(FirstPartyDevice firstPartyDevice) {
        this(firstPartyDevice, null, null);
    }

    public DeviceRegistrationRequestIdentifier(FirstPartyClusterDevice firstPartyClusterDevice) {
        this(null, firstPartyClusterDevice, null);
    }

    public DeviceRegistrationRequestIdentifier(ThirdPartyDevice thirdPartyDevice) {
        this(null, null, thirdPartyDevice);
    }

    private DeviceRegistrationRequestIdentifier(FirstPartyDevice firstPartyDevice,
            FirstPartyClusterDevice firstPartyClusterDevice, ThirdPartyDevice thirdPartyDevice) {
        this.firstPartyDevice = firstPartyDevice;
        this.firstPartyClusterDevice = firstPartyClusterDevice;
        this.thirdPartyDevice = thirdPartyDevice;
    }

    public FirstPartyDevice getFirstPartyDevice() {
        return firstPartyDevice;
    }

    public FirstPartyClusterDevice getFirstPartyClusterDevice() {
        return firstPartyClusterDevice;
    }

    public ThirdPartyDevice getThirdPartyDevice() {
        return thirdPartyDevice;
    }
}
