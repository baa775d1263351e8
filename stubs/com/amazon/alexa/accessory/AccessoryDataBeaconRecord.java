// Stand-in for the accessory SDK's AccessoryDataBeaconRecord: the data a device broadcasts in a beacon.
package com.amazon.alexa.accessory;

public final class AccessoryDataBeaconRecord {
    private final byte[] data;

    public AccessoryDataBeaconRecord(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
