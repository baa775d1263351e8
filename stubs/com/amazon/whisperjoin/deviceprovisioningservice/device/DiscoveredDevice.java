// Stand-in for the setup SDK's discovered device: a provisionable device seen nearby, named by
// its product id and device id.
package com.amazon.whisperjoin.deviceprovisioningservice.device;

import java.util.Objects;

public final class DiscoveredDevice {

    private final String productId;
    private final String deviceId;

    public DiscoveredDevice(String productId, String deviceId) {
        this.productId = productId;
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiscoveredDevice)) {
            return false;
        }
        DiscoveredDevice other = (DiscoveredDevice) o;
        return Objects.equals(productId, other.productId) && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productId, deviceId);
    }
}
