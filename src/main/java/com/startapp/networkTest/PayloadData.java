/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.startapp.networkTest;

public class PayloadData {
}
