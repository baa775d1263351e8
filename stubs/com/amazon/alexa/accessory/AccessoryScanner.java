// Stand-in for the accessory SDK's scanner: scans for devices for its listeners. There is no radio here, so a scan
// finds the bands of the devices file (DevicesInReach) as it starts, and what a test or the start example reports as
// found while it runs.
package com.amazon.alexa.accessory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessoryScanner {
    private final List<AccessoryScannerListener> scanning = new CopyOnWriteArrayList<>();

    public void startScan(AccessoryScannerListener listener) {
        if (!scanning.contains(listener)) {
            scanning.add(listener);
            listener.onAccessoryScanStarted();
            for (DevicesInReach.Band band : DevicesInReach.fromSetting().getBands()) {
                listener.onBleAccessoryFoundNearby(band.getAccessory(), band.scanRecord(), band.rssi());
            }
        }
    }

    public void cancelScan(AccessoryScannerListener listener) {
        if (scanning.remove(listener)) {
            listener.onAccessoryScanCancelled();
        }
    }

    /** A device advertises nearby; every running scan is told. */
    public void reportAccessoryFound(Accessory accessory, AccessoryScanRecord scanRecord, int rssi) {
        for (AccessoryScannerListener listener : scanning) {
            listener.onBleAccessoryFoundNearby(accessory, scanRecord, rssi);
        }
    }
}
