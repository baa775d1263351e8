// Stand-in for the accessory SDK's AccessoryTransport: the kinds of link to a device.
package com.amazon.alexa.accessory;

public final class AccessoryTransport {
    public enum Type {
        RFCOMM,
        GATT
    }

    private AccessoryTransport() {
    }
}
