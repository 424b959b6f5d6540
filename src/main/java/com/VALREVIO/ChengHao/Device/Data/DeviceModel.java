/*
 * Wraps a scanned Bluetooth device with its address and a display name; the constructor routes the
 * reported name through setName, which drops a leading "SA_" or "SE_".
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceModel implements Serializable {
    public String address, name;
    public BluetoothDevice device;

    public DeviceModel(BluetoothDevice device) {
        this.device = device;
        address = device.getAddress();
        setName(device.getName());
    }

    public void setName(String name) {
        this.name = name.startsWith("SA_") || name.startsWith("SE_") ? name.substring(3) : name;
    }
}
