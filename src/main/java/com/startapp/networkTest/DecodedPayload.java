/*
 * Turns raw bytes into a PayloadData by reading them as a JSON string in the platform default
 * charset and parsing that string with Gson.
 */
package com.startapp.networkTest;

import com.google.gson.Gson;

final class DecodedPayload {
    public PayloadData payload;

    private DecodedPayload() {
    }

    static DecodedPayload fromBytes(byte[] data) {
        String dataAsJson = new String(data);
        DecodedPayload decodedPayload = new DecodedPayload();
        decodedPayload.payload = new Gson().fromJson(dataAsJson, PayloadData.class);
        return decodedPayload;
    }
}
