/*
 * Prints one BluetoothState snapshot from a shadowed adapter that has three bonded devices and a
 * headset connected through the headset profile. printSnapshot grants permission and enables the
 * adapter, bonds the devices built by device, and installs a headset proxy. It then reads the
 * state once and releases the reader. Output comes from reflecting over public fields, so new
 * fields in BluetoothState or BluetoothDeviceInfo print with no change here. The method asserts
 * nothing.
 */
package com.startapp.networkTest.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.startapp.networkTest.data.bluetooth.BluetoothDeviceInfo;
import com.startapp.networkTest.data.bluetooth.BluetoothState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Example host for the library: Robolectric stands in for the phone and its Bluetooth adapter.
 * Run it with: mvn -q test -Dtest=BluetoothStateExample
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateExample {

    @Test
    public void printSnapshot() throws IllegalAccessException {
        Application context = RuntimeEnvironment.getApplication();
        // The app's manifest would grant this.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Both the grant and the enabled flag must be in place before collectState. The reader
        // tests show that without either one, every list and state stays null.
        shadowOf(adapter).setEnabled(true);

        BluetoothDevice headset = device("00:11:22:33:44:55", "Car headset", BluetoothDevice.DEVICE_TYPE_CLASSIC,
                BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
        BluetoothDevice watch = device("00:11:22:33:44:66", "Watch", BluetoothDevice.DEVICE_TYPE_DUAL,
                BluetoothClass.Device.WEARABLE_WRIST_WATCH);
        BluetoothDevice laptop = device("00:11:22:33:44:77", "Laptop", BluetoothDevice.DEVICE_TYPE_LE,
                BluetoothClass.Device.COMPUTER_LAPTOP);
        // device marks each one BOND_BONDED, so all three should appear under
        // PairedBluetoothDevices.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headset, watch, laptop)));

        // The connected list and the connection state come from separate sources, so both are set.
        // The proxy supplies the connected devices, and the adapter supplies HEADSET's profile
        // connection state.
        BluetoothHeadset headsetProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headsetProxy).addConnectedDevice(headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);

        // The snapshot is a plain object, so it is collected before release and printed
        // afterwards.
        BluetoothStateReader reader = new BluetoothStateReader(context);
        BluetoothState state = reader.collectState();
        reader.release();

        // getFields returns only public fields, which is all of BluetoothState's. Lists print one
        // indented line per device, and everything else prints through string concatenation.
        for (Field field : BluetoothState.class.getFields()) {
            Object value = field.get(state);
            // A null list fails instanceof and falls through to the else branch. For example,
            // ConnectedA2DPBluetoothDevices prints as "ConnectedA2DPBluetoothDevices: null".
            if (value instanceof ArrayList) {
                System.out.println(field.getName() + ":");
                for (Object info : (ArrayList<?>) value) {
                    System.out.println("  " + describe((BluetoothDeviceInfo) info));
                }
            } else {
                System.out.println(field.getName() + ": " + value);
            }
        }
    }

    /**
     * Builds a bonded shadow device. type takes a BluetoothDevice.DEVICE_TYPE_ code, and
     * deviceClass takes a BluetoothClass.Device constant that gets wrapped in a BluetoothClass.
     */
    private static BluetoothDevice device(String address, String name, int type, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    /**
     * Joins every public field as name=value with spaces between them, and trim drops the last
     * space. Field order follows getFields, which the JDK does not guarantee, and null fields
     * print as "null".
     */
    private static String describe(BluetoothDeviceInfo info) throws IllegalAccessException {
        StringBuilder text = new StringBuilder();
        for (Field field : BluetoothDeviceInfo.class.getFields()) {
            text.append(field.getName()).append('=').append(field.get(info)).append(' ');
        }
        return text.toString().trim();
    }
}
