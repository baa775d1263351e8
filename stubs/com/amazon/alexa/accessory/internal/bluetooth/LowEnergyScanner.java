// Stand-in for the accessory SDK's LowEnergyScanner: scans for Bluetooth LE advertisements for its listeners.
package com.amazon.alexa.accessory.internal.bluetooth;

import com.amazon.alexa.accessory.internal.PeripheralDevice;

public interface LowEnergyScanner {
    interface Listener {
        void onScanStarted();

        void onScanCompleted();

        void onScanCancelled();

        void onScanFailed(int errorCode);

        void onPeripheralFound(PeripheralDevice device, BleAdvertisementData advertisement, int rssi);
    }

    boolean isScanning(Listener listener);

    void startScan(Listener listener);

    void cancelScan(Listener listener);
}
