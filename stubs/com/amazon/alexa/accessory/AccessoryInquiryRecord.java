// Stand-in for the accessory SDK's AccessoryInquiryRecord: a connected device found by a classic Bluetooth inquiry.
package com.amazon.alexa.accessory;

public final class AccessoryInquiryRecord {
    private final Accessory accessory;

    public AccessoryInquiryRecord(Accessory accessory) {
        this.accessory = accessory;
    }

    public Accessory getAccessory() {
        return accessory;
    }
}
