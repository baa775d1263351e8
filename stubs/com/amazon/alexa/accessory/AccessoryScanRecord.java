// Stand-in for the accessory SDK's AccessoryScanRecord: what a device advertises about itself.
package com.amazon.alexa.accessory;

public interface AccessoryScanRecord {
    int getVendorId();

    int getProductId();

    boolean isInOOBEMode();
}
