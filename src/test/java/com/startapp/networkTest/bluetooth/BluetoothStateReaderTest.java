/*
 * Robolectric tests that pin how BluetoothStateReader turns permission, adapter and profile state
 * into a BluetoothState. Each test starts from the application and adapter taken in setUp and
 * arranges the shadows before calling collectState. The last test shows that a second call on the
 * same reader sees changed shadow state. The cases cover the full path, denied permission, a
 * disabled adapter, enum mapping including unmapped codes and a null class, an out-of-range
 * connection state, and dropping a connected list once its proxy is closed.
 */
package com.startapp.networkTest.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.startapp.networkTest.enums.bluetooth.BondState;
import com.startapp.networkTest.enums.bluetooth.ConnectionState;
import com.startapp.networkTest.enums.bluetooth.DeviceClass;
import com.startapp.networkTest.enums.bluetooth.DeviceType;
import com.startapp.networkTest.enums.bluetooth.MajorDeviceClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothStateReaderTest {

    private Application context;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, and
        // deniedPermissionSetsOnlyMissingPermission relies on no grant being present here.
        context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Most tests need both conditions. The tests below show that without either one, collectState
     * fills in nothing beyond the two flags.
     */
    private void grantAndEnable() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH);
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * bluetoothClass may be null, which lets a test exercise a device that has no class.
     */
    private static BluetoothDevice device(String address, String name, int type, int bondState, BluetoothClass bluetoothClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBondState(bondState);
        shadowOf(device).setBluetoothClass(bluetoothClass);
        return device;
    }

    /**
     * Registers the proxy for HEADSET and returns it, so a test can add more connected devices or
     * close it later. It leaves HEADSET's connection state unset.
     */
    private BluetoothHeadset headsetProxyWith(BluetoothDevice device) {
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        return headset;
    }

    /**
     * Looks up an entry by Name because list order is not asserted. If nothing matches, get()
     * throws NoSuchElementException and the test fails.
     */
    private static BluetoothDeviceInfo named(List<BluetoothDeviceInfo> infos, String name) {
        return infos.stream().filter(info -> name.equals(info.Name)).findFirst().get();
    }

    @Test
    public void collectStateMapsPairedDevicesAndConnectedHeadset() {
        grantAndEnable();
        BluetoothDevice headsetDevice = device("00:11:22:33:44:55", "Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC,
                BluetoothDevice.BOND_BONDED, new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET));
        shadowOf(adapter).setBondedDevices(Collections.singleton(headsetDevice));
        headsetProxyWith(headsetDevice);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);

        BluetoothState state = new BluetoothStateReader(context).collectState();

        assertFalse(state.MissingPermission);
        assertTrue(state.BluetoothEnabled);
        assertEquals(1, state.PairedBluetoothDevices.size());
        BluetoothDeviceInfo paired = state.PairedBluetoothDevices.get(0);
        assertEquals("Headset", paired.Name);
        assertEquals(DeviceType.Classic, paired.Type);
        assertEquals(BondState.Bonded, paired.BondState);
        assertEquals(DeviceClass.AudioVideoWearableHeadset, paired.DeviceClass);
        assertEquals(MajorDeviceClass.AudioVideo, paired.MajorDeviceClass);
        assertEquals(ConnectionState.Connected, state.HeadsetConnectionState);
        // A2DP and health are never set, yet they read as Disconnected. Their lists stay null, not
        // empty, because no proxy is registered for those profiles.
        assertEquals(ConnectionState.Disconnected, state.A2DPConnectionState);
        assertEquals(ConnectionState.Disconnected, state.HealthConnectionState);
        // This entry comes from the proxy's connected devices, not from the bonded set, even
        // though it is the same device.
        assertEquals("Headset", state.ConnectedHeadsetBluetoothDevices.get(0).Name);
        assertNull(state.ConnectedA2DPBluetoothDevices);
        assertNull(state.ConnectedHealthBluetoothDevices);
    }

    @Test
    public void deniedPermissionSetsOnlyMissingPermission() {
        shadowOf(adapter).setEnabled(true);

        BluetoothState state = new BluetoothStateReader(context).collectState();

        assertTrue(state.MissingPermission);
        // The adapter is on, yet BluetoothEnabled reads false, so the permission check runs first
        // and stops all further reading.
        assertFalse(state.BluetoothEnabled);
        assertNull(state.PairedBluetoothDevices);
        assertNull(state.HeadsetConnectionState);
    }

    @Test
    public void adapterOffLeavesEverythingAtDefault() {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH);
        // With permission granted and the adapter off, only MissingPermission is decided (false)
        // and everything else keeps its default.
        shadowOf(adapter).setEnabled(false);

        BluetoothState state = new BluetoothStateReader(context).collectState();

        assertFalse(state.MissingPermission);
        assertFalse(state.BluetoothEnabled);
        assertNull(state.PairedBluetoothDevices);
        assertNull(state.A2DPConnectionState);
        assertNull(state.ConnectedHeadsetBluetoothDevices);
    }

    @Test
    public void deviceMappingCoversTypeBondClassAndUnknownCodes() {
        grantAndEnable();
        // 0x0514 is a peripheral keyboard: its major class is mapped, its device class is not.
        BluetoothDevice unmapped = device("00:00:00:00:00:01", "Keyboard", BluetoothDevice.DEVICE_TYPE_LE,
                BluetoothDevice.BOND_BONDING, new BluetoothClass(0x0514));
        // DEVICE_TYPE_UNKNOWN and a null class should map to null fields, not to an Unknown value.
        BluetoothDevice classless = device("00:00:00:00:00:02", "Bare", BluetoothDevice.DEVICE_TYPE_UNKNOWN,
                BluetoothDevice.BOND_NONE, null);
        BluetoothDevice dual = device("00:00:00:00:00:03", "Watch", BluetoothDevice.DEVICE_TYPE_DUAL,
                BluetoothDevice.BOND_BONDED, new BluetoothClass(BluetoothClass.Device.WEARABLE_WRIST_WATCH));
        // Only the keyboard is bonded. Bare and Watch reach the state only through the headset
        // proxy's connected list, which is why they are looked up there by name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(unmapped));
        shadowOf(headsetProxyWith(classless)).addConnectedDevice(dual);

        BluetoothState state = new BluetoothStateReader(context).collectState();

        BluetoothDeviceInfo keyboard = state.PairedBluetoothDevices.get(0);
        assertEquals(DeviceType.LowEnergy, keyboard.Type);
        assertEquals(BondState.Bonding, keyboard.BondState);
        // An unmapped class code gives DeviceClass.Unknown, whereas the missing class on Bare
        // gives null.
        assertEquals(DeviceClass.Unknown, keyboard.DeviceClass);
        assertEquals(MajorDeviceClass.Peripheral, keyboard.MajorDeviceClass);
        BluetoothDeviceInfo bare = named(state.ConnectedHeadsetBluetoothDevices, "Bare");
        assertNull(bare.Type);
        assertEquals(BondState.None, bare.BondState);
        assertNull(bare.DeviceClass);
        assertNull(bare.MajorDeviceClass);
        BluetoothDeviceInfo watch = named(state.ConnectedHeadsetBluetoothDevices, "Watch");
        assertEquals(DeviceType.DualMode, watch.Type);
        assertEquals(DeviceClass.WearableWristWatch, watch.DeviceClass);
        assertEquals(MajorDeviceClass.Wearable, watch.MajorDeviceClass);
    }

    @Test
    public void connectionStateOutsideTheFourIsUnknown() {
        grantAndEnable();
        // 42 is none of BluetoothProfile's STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED
        // or STATE_DISCONNECTING values, which are 0 to 3, so it maps to Unknown.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, 42);

        assertEquals(ConnectionState.Unknown, new BluetoothStateReader(context).collectState().A2DPConnectionState);
    }

    @Test
    public void connectedListIsSetOnlyWhileItsProxyIsHeld() {
        grantAndEnable();
        BluetoothDevice device = device("00:00:00:00:00:04", "Headset", BluetoothDevice.DEVICE_TYPE_CLASSIC,
                BluetoothDevice.BOND_BONDED, null);
        BluetoothHeadset headset = headsetProxyWith(device);
        // The same reader is reused, so the connected list is re-read on each collectState call
        // and is not cached from the first one.
        BluetoothStateReader reader = new BluetoothStateReader(context);
        assertEquals(1, reader.collectState().ConnectedHeadsetBluetoothDevices.size());

        adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);

        // With the headset proxy closed, the list becomes null rather than empty, matching
        // profiles that never had a proxy.
        assertNull(reader.collectState().ConnectedHeadsetBluetoothDevices);
    }
}
