// Stand-in for the accessory SDK's PeripheralDevice: a Bluetooth device seen by a scan or bonded to the phone.
package com.amazon.alexa.accessory.internal;

import android.bluetooth.BluetoothDevice;

public final class PeripheralDevice {
    private final String address;
    private final int type;
    private final String name;

    public PeripheralDevice(String address, int type, String name) {
        this.address = address;
        this.type = type;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static String peripheralTypeToString(int type) {
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "CLASSIC";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "LE";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "DUAL";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public String toString() {
        return "PeripheralDevice{address='" + address + "', type=" + peripheralTypeToString(type) + ", name='" + name + "'}";
    }
}
