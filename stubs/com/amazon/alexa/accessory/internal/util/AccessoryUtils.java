// Stand-in for the accessory SDK's AccessoryUtils: the Accessory that a registered device group is reached through, over
// the transport that the group was linked over.
package com.amazon.alexa.accessory.internal.util;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.repositories.device.v2.Device;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;

public final class AccessoryUtils {
    private AccessoryUtils() {
    }

    public static Accessory getAccessoryFromDeviceGroup(DeviceGroup deviceGroup) {
        Preconditions.notNull(deviceGroup, "deviceGroup");
        Device device = deviceGroup.getDevices().get(0);
        return new Accessory(deviceGroup.getIdentifier(), deviceGroup.getTransport(), device.getName());
    }
}
