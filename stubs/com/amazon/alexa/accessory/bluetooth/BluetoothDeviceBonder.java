// Stand-in for the accessory SDK's BluetoothDeviceBonder: bonds the phone to a Bluetooth device.
package com.amazon.alexa.accessory.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceBonder {
    interface Callback {
        void onBondCompleted(BluetoothDevice device);

        void onBondFailed(BluetoothDevice device);
    }

    void createBond(BluetoothDevice device, int transport, Callback callback);
}
