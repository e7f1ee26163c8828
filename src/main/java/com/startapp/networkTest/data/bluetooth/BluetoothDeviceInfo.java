/*
 * Holds one Bluetooth device's name and four enum descriptors in public, mutable, unvalidated
 * fields. The reader tests expect Type, DeviceClass and MajorDeviceClass to stay null when the
 * device's type or class cannot be read.
 */
package com.startapp.networkTest.data.bluetooth;

import com.startapp.networkTest.enums.bluetooth.BondState;
import com.startapp.networkTest.enums.bluetooth.DeviceClass;
import com.startapp.networkTest.enums.bluetooth.DeviceType;
import com.startapp.networkTest.enums.bluetooth.MajorDeviceClass;

public class BluetoothDeviceInfo {
    public String Name;
    public DeviceType Type;
    public BondState BondState;
    public DeviceClass DeviceClass;
    public MajorDeviceClass MajorDeviceClass;
}
