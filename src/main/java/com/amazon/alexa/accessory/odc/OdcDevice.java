package com.amazon.alexa.accessory.odc;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.internal.util.Preconditions;

/**
 * An immutable Accessory which is identified as having out-of-band connectivity capability.
 */
public class OdcDevice {
    /**
     * Both fields are required non-null and never change after construction.
     */
    private final Accessory accessory;
    private final OdcAdvertisingStrategy advertisingStrategy;

    /**
     * Creates an instance of OdcDevice
     * @param accessory the ODC-capable Accessory
     * @param advertisingStrategy the strategy used to match this device's advertising data
     */
    public OdcDevice(Accessory accessory, OdcAdvertisingStrategy advertisingStrategy) {
        Preconditions.notNull(accessory, "accessory");
        Preconditions.notNull(advertisingStrategy, "advertisingStrategy");
        this.accessory = accessory;
        this.advertisingStrategy = advertisingStrategy;
    }

    /**
     * @return the Accessory associated with this OdcDevice
     */
    public Accessory getAccessory() {
        return accessory;
    }

    /**
     * @return the OdcAdvertisingStrategy associated with this OdcDevice
     */
    public OdcAdvertisingStrategy getAdvertisingStrategy() {
        return advertisingStrategy;
    }
}
