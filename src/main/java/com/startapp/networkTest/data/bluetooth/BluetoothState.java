/*
 * Snapshot of Bluetooth state: a permission flag, an enabled flag, paired devices, and, for the
 * health, headset and A2DP profiles, a connection state plus a list of connected devices. The
 * fields are public and unvalidated, and any list or state may be null.
 */
package com.startapp.networkTest.data.bluetooth;

import com.startapp.networkTest.enums.bluetooth.ConnectionState;

import java.util.ArrayList;

public class BluetoothState {
    public boolean MissingPermission;
    public boolean BluetoothEnabled;
    public ArrayList<BluetoothDeviceInfo> PairedBluetoothDevices;
    public ArrayList<BluetoothDeviceInfo> ConnectedHealthBluetoothDevices;
    public ArrayList<BluetoothDeviceInfo> ConnectedHeadsetBluetoothDevices;
    public ArrayList<BluetoothDeviceInfo> ConnectedA2DPBluetoothDevices;
    public ConnectionState HealthConnectionState;
    public ConnectionState HeadsetConnectionState;
    public ConnectionState A2DPConnectionState;
}
