// Stand-in for the accessory SDK's AccessoryScannerListener: told what a scan for devices finds.
package com.amazon.alexa.accessory;

public interface AccessoryScannerListener {
    void onAccessoryScanStarted();

    void onAccessoryScanCancelled();

    void onAccessoryScanFailed(int errorCode);

    void onConnectedAccessoryFound(Accessory accessory, AccessoryInquiryRecord accessoryInquiryRecord);

    void onConnectedAccessoryLost(Accessory accessory, AccessoryInquiryRecord accessoryInquiryRecord);

    void onBleDataBeaconFoundNearby(Accessory accessory, AccessoryDataBeaconRecord record, int rssi);

    void onBleAccessoryFoundNearby(Accessory accessory, AccessoryScanRecord accessoryScanRecord, int rssi);
}
