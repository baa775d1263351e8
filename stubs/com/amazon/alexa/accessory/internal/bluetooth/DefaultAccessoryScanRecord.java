// Stand-in for the accessory SDK's DefaultAccessoryScanRecord: the scan record read from an advertisement; an
// advertisement without product data is refused with IllegalArgumentException.
package com.amazon.alexa.accessory.internal.bluetooth;

import com.amazon.alexa.accessory.AccessoryScanRecord;

public final class DefaultAccessoryScanRecord implements AccessoryScanRecord {
    private final BleAdvertisementData data;

    private DefaultAccessoryScanRecord(BleAdvertisementData data) {
        this.data = data;
    }

    public static DefaultAccessoryScanRecord createFrom(BleAdvertisementData data) {
        if (data == null || data.getProductSpecificData() == null) {
            throw new IllegalArgumentException("The advertisement carries no product data");
        }
        return new DefaultAccessoryScanRecord(data);
    }

    public byte[] getProductSpecificData() {
        return data.getProductSpecificData().clone();
    }

    @Override
    public int getVendorId() {
        return data.getVendorId();
    }

    @Override
    public int getProductId() {
        return data.getProductId();
    }

    @Override
    public boolean isInOOBEMode() {
        return data.isInOobeMode();
    }
}
