/*
 * Reads Bluetooth status into a BluetoothState value. The constructor resolves the adapter and
 * asks for three profile proxies, the listener callbacks store those proxies as they arrive, and
 * collectState reads the adapter plus whatever proxies are held at that moment. toDeviceInfos
 * turns platform device objects into BluetoothDeviceInfo records by mapping type, bond state and
 * class codes to the project's enums, and toConnectionState does the same for profile connection
 * states. Proxies arrive asynchronously, so a collectState call soon after construction can return
 * without the connected-device lists. Only release closes the held proxies.
 */
package com.startapp.networkTest.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.startapp.networkTest.data.bluetooth.BluetoothDeviceInfo;
import com.startapp.networkTest.data.bluetooth.BluetoothState;
import com.startapp.networkTest.enums.bluetooth.BondState;
import com.startapp.networkTest.enums.bluetooth.ConnectionState;
import com.startapp.networkTest.enums.bluetooth.DeviceClass;
import com.startapp.networkTest.enums.bluetooth.DeviceType;
import com.startapp.networkTest.enums.bluetooth.MajorDeviceClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshots the adapter, the paired devices and the devices connected through the A2DP, headset
 * and health profiles. The instance is its own profile listener, so the three profile fields are
 * set and cleared by the callbacks below, and cleared by release, which closes the proxies.
 */
public final class BluetoothStateReader implements BluetoothProfile.ServiceListener {

    /**
     * Used both for the permission checks and for binding the profile proxies; it is kept for the
     * reader's whole life because collectState checks the permission again on every call.
     */
    private Context context;

    /**
     * Resolved only once, in the constructor, and stays null if the permission was missing then,
     * if no BluetoothManager was returned, or if the device has no adapter. Every later use is
     * guarded, either by a direct null check or by a proxy being held.
     */
    private BluetoothAdapter adapter;
    /**
     * A null value here means collectState leaves the matching connected-device list unset rather
     * than empty.
     */
    private BluetoothProfile healthProfile;
    private BluetoothProfile headsetProfile;
    private BluetoothProfile a2dpProfile;

    /**
     * Lint checks are suppressed because the API-level branch below guards the newer
     * BluetoothManager call at runtime.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public BluetoothStateReader(Context context) {
        this.context = context;
        // Without the permission nothing is looked up, so adapter stays null for this instance
        // even if the permission is granted later; collectState then fills nothing beyond the
        // BluetoothState defaults.
        if (this.context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            // BluetoothManager exists from API 18 on; older releases only offer the static default
            // adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            } else {
                this.adapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (adapter != null) {
                // Each request binds asynchronously and answers through this object's
                // onServiceConnected, so the proxy fields may still be null when the constructor
                // returns.
                adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
                adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
                adapter.getProfileProxy(context, this, BluetoothProfile.HEALTH);
            }
        }
    }

    public final BluetoothState collectState() {
        BluetoothState state = new BluetoothState();

        // The permission is checked again on each call because it can change after construction;
        // when denied, only MissingPermission is set and every other field keeps its
        // BluetoothState default.
        if (this.context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_DENIED) {
            state.MissingPermission = true;
        } else if (adapter != null && adapter.isEnabled()) {
            // Inside this branch isEnabled is already true, so BluetoothEnabled is only ever
            // written as true; a disabled or absent adapter leaves it at the BluetoothState
            // default.
            state.BluetoothEnabled = adapter.isEnabled();
            // getBondedDevices returns a Set, so it is copied into a list because toDeviceInfos
            // takes a List.
            state.PairedBluetoothDevices = toDeviceInfos(new ArrayList<>(adapter.getBondedDevices()));

            // These three reads come from the adapter itself and do not need the proxies, so they
            // are filled even before any onServiceConnected call.
            state.HealthConnectionState = readConnectionState(BluetoothProfile.HEALTH);
            state.HeadsetConnectionState = readConnectionState(BluetoothProfile.HEADSET);
            state.A2DPConnectionState = readConnectionState(BluetoothProfile.A2DP);

            // Each connected-device list needs its proxy; if that binding has not finished yet or
            // its service disconnected, the list stays unset.
            if (healthProfile != null) {
                state.ConnectedHealthBluetoothDevices = toDeviceInfos(healthProfile.getConnectedDevices());
            }

            if (headsetProfile != null) {
                state.ConnectedHeadsetBluetoothDevices = toDeviceInfos(headsetProfile.getConnectedDevices());
            }

            if (a2dpProfile != null) {
                state.ConnectedA2DPBluetoothDevices = toDeviceInfos(a2dpProfile.getConnectedDevices());
            }
        }

        return state;
    }

    /**
     * Only called from the enabled-adapter branch of collectState, where adapter is known to be
     * non-null. For example, a headset profile reporting STATE_CONNECTED comes back as
     * ConnectionState.Connected.
     */
    private ConnectionState readConnectionState(int profileConstant) {
        return toConnectionState(adapter.getProfileConnectionState(profileConstant));
    }

    /**
     * Builds one BluetoothDeviceInfo per input device in input order, and an empty input gives an
     * empty list. Type and BondState are left unset when the platform value matches no branch,
     * while the two class fields fall back to Unknown whenever a class is present.
     */
    @SuppressLint("NewApi")
    private ArrayList<BluetoothDeviceInfo> toDeviceInfos(List<BluetoothDevice> bluetoothDevices) {
        ArrayList<BluetoothDeviceInfo> deviceInfos = new ArrayList<BluetoothDeviceInfo>();

        for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
            BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
            deviceInfo.Name = bluetoothDevice.getName();
            // getType exists only from API 18, so on older releases Type stays unset; a device
            // reporting DEVICE_TYPE_UNKNOWN also matches no branch and leaves Type unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    deviceInfo.Type = DeviceType.Classic;
                } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    deviceInfo.Type = DeviceType.LowEnergy;
                } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    deviceInfo.Type = DeviceType.DualMode;
                }
            }

            // A bond state other than the three listed leaves BondState unset.
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                deviceInfo.BondState = BondState.None;
            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                deviceInfo.BondState = BondState.Bonding;
            } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                deviceInfo.BondState = BondState.Bonded;
            }

            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
            // getBluetoothClass can return null, in which case both DeviceClass and
            // MajorDeviceClass stay unset; with a class present, each switch below has a default,
            // so both fields are always set.
            if (bluetoothClass != null) {
                // getDeviceClass combines the major and minor class, so this switch tells specific
                // devices apart. A device reporting AUDIO_VIDEO_WEARABLE_HEADSET becomes
                // AudioVideoWearableHeadset, while any code with no case here, such as one under
                // the imaging or networking majors, falls to Unknown.
                switch (bluetoothClass.getDeviceClass()) {
                    case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                        deviceInfo.DeviceClass = DeviceClass.ComputerUncategorized;
                        break;

                    case BluetoothClass.Device.COMPUTER_DESKTOP:
                        deviceInfo.DeviceClass = DeviceClass.ComputerDesktop;
                        break;

                    case BluetoothClass.Device.COMPUTER_SERVER:
                        deviceInfo.DeviceClass = DeviceClass.ComputerServer;
                        break;

                    case BluetoothClass.Device.COMPUTER_LAPTOP:
                        deviceInfo.DeviceClass = DeviceClass.ComputerLaptop;
                        break;

                    case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                        deviceInfo.DeviceClass = DeviceClass.ComputerPalmSizePcPda;
                        break;

                    case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                        deviceInfo.DeviceClass = DeviceClass.ComputerHandheldPcPda;
                        break;

                    case BluetoothClass.Device.COMPUTER_WEARABLE:
                        deviceInfo.DeviceClass = DeviceClass.ComputerWearable;
                        break;

                    case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                        deviceInfo.DeviceClass = DeviceClass.PhoneUncategorized;
                        break;

                    case BluetoothClass.Device.PHONE_CELLULAR:
                        deviceInfo.DeviceClass = DeviceClass.PhoneCellular;
                        break;

                    case BluetoothClass.Device.PHONE_CORDLESS:
                        deviceInfo.DeviceClass = DeviceClass.PhoneCordless;
                        break;

                    case BluetoothClass.Device.PHONE_SMART:
                        deviceInfo.DeviceClass = DeviceClass.PhoneSmart;
                        break;

                    case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                        deviceInfo.DeviceClass = DeviceClass.PhoneModemOoGateway;
                        break;

                    case BluetoothClass.Device.PHONE_ISDN:
                        deviceInfo.DeviceClass = DeviceClass.PhoneIsdn;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoUncategorized;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoWearableHeadset;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoHandsfree;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoMicrophone;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoLoudspeaker;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoHeadphones;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoPortableAudio;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoCarAaudio;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoSetTopBox;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoHifiAudio;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoVcr;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoVideoCamera;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoCamcorder;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoVideoMonitor;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoVideoDisplayAndLoudspeaker;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoVideoConferencing;
                        break;

                    case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                        deviceInfo.DeviceClass = DeviceClass.AudioVideoVideoGamingToy;
                        break;

                    case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                        deviceInfo.DeviceClass = DeviceClass.WearableUncategorized;
                        break;

                    case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                        deviceInfo.DeviceClass = DeviceClass.WearableWristWatch;
                        break;

                    case BluetoothClass.Device.WEARABLE_PAGER:
                        deviceInfo.DeviceClass = DeviceClass.WearablePager;
                        break;

                    case BluetoothClass.Device.WEARABLE_JACKET:
                        deviceInfo.DeviceClass = DeviceClass.WearableJacket;
                        break;

                    case BluetoothClass.Device.WEARABLE_HELMET:
                        deviceInfo.DeviceClass = DeviceClass.WearableHelmet;
                        break;

                    case BluetoothClass.Device.WEARABLE_GLASSES:
                        deviceInfo.DeviceClass = DeviceClass.WearableGlasses;
                        break;

                    case BluetoothClass.Device.TOY_UNCATEGORIZED:
                        deviceInfo.DeviceClass = DeviceClass.ToyUncategorized;
                        break;

                    case BluetoothClass.Device.TOY_ROBOT:
                        deviceInfo.DeviceClass = DeviceClass.ToyRobot;
                        break;

                    case BluetoothClass.Device.TOY_VEHICLE:
                        deviceInfo.DeviceClass = DeviceClass.ToyVehicle;
                        break;

                    case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                        deviceInfo.DeviceClass = DeviceClass.ToyDollActionFigure;
                        break;

                    case BluetoothClass.Device.TOY_CONTROLLER:
                        deviceInfo.DeviceClass = DeviceClass.ToyController;
                        break;

                    case BluetoothClass.Device.TOY_GAME:
                        deviceInfo.DeviceClass = DeviceClass.ToyGame;
                        break;

                    case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                        deviceInfo.DeviceClass = DeviceClass.HealthUncategorized;
                        break;

                    case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                        deviceInfo.DeviceClass = DeviceClass.HealthBloodPressure;
                        break;

                    case BluetoothClass.Device.HEALTH_THERMOMETER:
                        deviceInfo.DeviceClass = DeviceClass.HealthThermometer;
                        break;

                    case BluetoothClass.Device.HEALTH_WEIGHING:
                        deviceInfo.DeviceClass = DeviceClass.HealthWeighing;
                        break;

                    case BluetoothClass.Device.HEALTH_GLUCOSE:
                        deviceInfo.DeviceClass = DeviceClass.HealthGlucose;
                        break;

                    case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                        deviceInfo.DeviceClass = DeviceClass.HealthPulseOximeter;
                        break;

                    case BluetoothClass.Device.HEALTH_PULSE_RATE:
                        deviceInfo.DeviceClass = DeviceClass.HealthPulseRate;
                        break;

                    case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                        deviceInfo.DeviceClass = DeviceClass.HealthDataDisplay;
                        break;

                    default:
                        deviceInfo.DeviceClass = DeviceClass.Unknown;
                        break;
                }

                // getMajorDeviceClass keeps only the major part, so the headset from the example
                // above lands on AudioVideo here, and an imaging device that got Unknown above
                // still gets Imaging.
                switch (bluetoothClass.getMajorDeviceClass()) {
                    case BluetoothClass.Device.Major.AUDIO_VIDEO:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.AudioVideo;
                        break;

                    case BluetoothClass.Device.Major.COMPUTER:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Computer;
                        break;

                    case BluetoothClass.Device.Major.HEALTH:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Health;
                        break;

                    case BluetoothClass.Device.Major.IMAGING:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Imaging;
                        break;

                    case BluetoothClass.Device.Major.MISC:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Misc;
                        break;

                    case BluetoothClass.Device.Major.NETWORKING:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Networking;
                        break;

                    case BluetoothClass.Device.Major.PERIPHERAL:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Peripheral;
                        break;

                    case BluetoothClass.Device.Major.PHONE:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Phone;
                        break;

                    case BluetoothClass.Device.Major.TOY:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Toy;
                        break;

                    case BluetoothClass.Device.Major.WEARABLE:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Wearable;
                        break;

                    case BluetoothClass.Device.Major.UNCATEGORIZED:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Uncategorized;
                        break;

                    default:
                        deviceInfo.MajorDeviceClass = MajorDeviceClass.Unknown;
                        break;
                }
            }

            // Added even when some fields were left unset, so the output list always has the same
            // size as the input.
            deviceInfos.add(deviceInfo);
        }

        return deviceInfos;
    }

    /**
     * Maps the four profile connection constants one to one; any other value becomes Unknown
     * instead of failing.
     */
    private static ConnectionState toConnectionState(int connectionState) {
        switch (connectionState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return ConnectionState.Disconnected;

            case BluetoothProfile.STATE_CONNECTING:
                return ConnectionState.Connecting;

            case BluetoothProfile.STATE_CONNECTED:
                return ConnectionState.Connected;

            case BluetoothProfile.STATE_DISCONNECTING:
                return ConnectionState.Disconnecting;

            default:
                return ConnectionState.Unknown;
        }
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            headsetProfile = proxy;
        } else if (profile == BluetoothProfile.HEALTH) {
            healthProfile = proxy;
        } else if (profile == BluetoothProfile.A2DP) {
            a2dpProfile = proxy;
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            headsetProfile = null;
        } else if (profile == BluetoothProfile.HEALTH) {
            healthProfile = null;
        } else if (profile == BluetoothProfile.A2DP) {
            a2dpProfile = null;
        }
    }

    /**
     * Closes the profile proxies that the constructor bound, so that the instance no longer keeps
     * their service bindings. A proxy is held only once the adapter is known, so the adapter is
     * not null here. The connected-device lists stay unset after this.
     */
    public final void release() {
        // Each field is nulled right after closing, so a second release call closes nothing. The
        // constructor is the only place proxies are requested, so a released reader does not bind
        // them again.
        if (healthProfile != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEALTH, healthProfile);
            healthProfile = null;
        }

        if (headsetProfile != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
            headsetProfile = null;
        }

        if (a2dpProfile != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            a2dpProfile = null;
        }
    }
}
