// Stand-in for the accessory SDK's BluetoothBondStateChangedReceiver: passes the system's bond state broadcasts on
// to its listener.
package com.amazon.alexa.accessory.internal.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothBondStateChangedReceiver extends BroadcastReceiver {
    public interface Listener {
        void onBondStateChanged(BluetoothDevice device, int previousState, int currentState);
    }

    private final Listener listener;

    public BluetoothBondStateChangedReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
        int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        listener.onBondStateChanged(device, previousState, currentState);
    }
}
