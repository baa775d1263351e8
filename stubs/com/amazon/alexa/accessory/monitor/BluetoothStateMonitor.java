// Stand-in for the accessory SDK's BluetoothStateMonitor: tells its observers when Bluetooth is turned on or off.
package com.amazon.alexa.accessory.monitor;

public interface BluetoothStateMonitor {
    interface Observer {
        void onBluetoothEnabled();

        void onBluetoothDisabled();
    }

    void addObserver(Observer observer);

    void removeObserver(Observer observer);
}
