package com.startapp.networkTest.enums.bluetooth;

/**
 * Radio types: classic only, low energy only, or both together.
 */
public enum DeviceType {
    Classic,
    LowEnergy,
    DualMode
}
