package com.startapp.networkTest;

final class DecodedPayload {
    public PayloadData payload;

    private DecodedPayload() {
    }

    static DecodedPayload fromBytes(byte[] data) {
        // new String(data) decodes the bytes with the platform default charset.
        String dataAsJson = new String(data);
        DecodedPayload decodedPayload = new DecodedPayload();
        decodedPayload.payload = (PayloadData) com.iab.omid.library.startapp.b_2.a(dataAsJson, PayloadData.class);
        return decodedPayload;
    }
}
