// Stand-in for the accessory SDK's BleAdvertisementData: what a device put in a Bluetooth LE advertisement.
package com.amazon.alexa.accessory.internal.bluetooth;

public final class BleAdvertisementData {
    private final int vendorId;
    private final int productId;
    private final boolean inOobeMode;
    private final byte[] productSpecificData;

    public BleAdvertisementData(int vendorId, int productId, boolean inOobeMode, byte[] productSpecificData) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.inOobeMode = inOobeMode;
        this.productSpecificData = productSpecificData;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public boolean isInOobeMode() {
        return inOobeMode;
    }

    public byte[] getProductSpecificData() {
        return productSpecificData;
    }
}
