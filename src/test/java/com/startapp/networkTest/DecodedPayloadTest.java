/*
 * Checks that DecodedPayload.fromBytes turns a UTF-8 JSON object into a non-null payload, even
 * when its only key matches nothing in the field-less PayloadData.
 */
package com.startapp.networkTest;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class DecodedPayloadTest {

    @Test
    public void fromBytesDecodesJsonObjectIntoPayloadData() {
        // The key "unused" has no matching field, so this only proves that decoding tolerates
        // unknown keys.
        DecodedPayload decoded = DecodedPayload.fromBytes("{\"unused\":1}".getBytes(StandardCharsets.UTF_8));

        assertNotNull(decoded.payload);
    }
}
