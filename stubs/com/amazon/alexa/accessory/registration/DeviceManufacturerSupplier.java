// Stand-in for the accessory SDK's DeviceManufacturerSupplier: tells the SDK which device types are the maker's own
// and what they may do; the app gives the implementation.
package com.amazon.alexa.accessory.registration;

public interface DeviceManufacturerSupplier {
    boolean isFirstParty(String deviceType);

    boolean isFwUpdateSupported(String deviceType);

    boolean allowMultipleAccounts(String deviceType);
}
