package com.startapp.networkTest.enums.bluetooth;

/**
 * The four connection lifecycle values, plus Unknown for any other code.
 */
public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting,
    Unknown
}
