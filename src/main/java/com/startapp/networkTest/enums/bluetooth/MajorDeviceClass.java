package com.startapp.networkTest.enums.bluetooth;

/**
 * Major device categories, plus Uncategorized and a catch-all Unknown value.
 */
public enum MajorDeviceClass {
    AudioVideo,
    Computer,
    Health,
    Imaging,
    Misc,
    Networking,
    Peripheral,
    Phone,
    Toy,
    Wearable,
    Uncategorized,
    Unknown
}
