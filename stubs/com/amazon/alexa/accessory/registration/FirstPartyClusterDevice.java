// Stand-in for the accessory SDK's FirstPartyClusterDevice: several of the maker's devices registered as one.
package com.amazon.alexa.accessory.registration;

import java.util.Collections;
import java.util.List;

public final class FirstPartyClusterDevice {
    public static final class ConstituentDevice {
        private final String deviceType;
        private final String serialNumber;
        private final String osVersion;

        public ConstituentDevice(String deviceType, String serialNumber, String osVersion) {
            this.deviceType = deviceType;
            this.serialNumber = serialNumber;
            this.osVersion = osVersion;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getOSVersion() {
            return osVersion;
        }
    }

    private final List<ConstituentDevice> constituentDevices;
    private final String clusterDeviceType;

    public FirstPartyClusterDevice(List<ConstituentDevice> constituentDevices, String clusterDeviceType) {
        this.constituentDevices = Collections.unmodifiableList(constituentDevices);
        this.clusterDeviceType = clusterDeviceType;
    }

    public List<ConstituentDevice> getConstituentDevices() {
        return constituentDevices;
    }

    public String getClusterDeviceType() {
        return clusterDeviceType;
    }
}
