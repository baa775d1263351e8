// Stand-in for the accessory SDK's bond monitor: the Bluetooth devices bonded to the phone, from the system adapter.
package com.amazon.alexa.accessory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import com.amazon.alexa.accessory.internal.PeripheralDevice;
import com.amazon.alexa.accessory.internal.util.Logger;
import java.util.ArrayList;
import java.util.List;

public class BluetoothBondMonitor {
    private final Context context;

    BluetoothBondMonitor(Context context) {
        this.context = context;
    }

    public List<PeripheralDevice> getBondedDevices() {
        List<PeripheralDevice> devices = new ArrayList<>();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            return devices;
        }
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(new PeripheralDevice(device.getAddress(), device.getType(), device.getName()));
            }
        } catch (SecurityException e) {
            Logger.w("No permission to read the bonded devices", e);
        }
        return devices;
    }
}
