// Stand-in for the accessory SDK's DefaultBluetoothDeviceBonder: asks the system to bond and reports whether the
// request was taken.
package com.amazon.alexa.accessory.internal.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.amazon.alexa.accessory.bluetooth.BluetoothDeviceBonder;

public class DefaultBluetoothDeviceBonder implements BluetoothDeviceBonder {
    private final Context context;
    private final int retries;

    public DefaultBluetoothDeviceBonder(Context context, int retries) {
        this.context = context;
        this.retries = retries;
    }

    @Override
    public void createBond(BluetoothDevice device, int transport, Callback callback) {
        for (int attempt = 0; attempt <= retries; attempt++) {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond()) {
                callback.onBondCompleted(device);
                return;
            }
        }
        callback.onBondFailed(device);
    }
}
