/*
 * The three bond states a device can report: none, bonding, bonded.
 */
package com.startapp.networkTest.enums.bluetooth;

public enum BondState {
    None,
    Bonding,
    Bonded
}
