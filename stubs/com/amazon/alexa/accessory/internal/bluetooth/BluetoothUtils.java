// Stand-in for the accessory SDK's BluetoothUtils: the phone's Bluetooth adapter, devices by address, bonds and GATT.
package com.amazon.alexa.accessory.internal.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import com.amazon.alexa.accessory.internal.util.Logger;

public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    private static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = adapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static BluetoothDevice deviceFromAddress(Context context, String address) {
        BluetoothAdapter adapter = adapter(context);
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public static BluetoothGatt connectGatt(BluetoothDevice device, Context context, boolean autoConnect,
            BluetoothGattCallback callback, int transport) {
        return device.connectGatt(context, autoConnect, callback, transport);
    }

    /** Asks the system to forget the bond through its hidden removeBond call; returns whether it was accepted. */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            Logger.w("Unable to remove the bond", e);
            return false;
        }
    }
}
