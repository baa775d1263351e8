// Stand-in for the cloud SDK's decrypt result.
package com.amazonaws.services.kms.model;

import java.nio.ByteBuffer;

public class DecryptResult {
    private final String keyId;
    private final ByteBuffer plaintext;

    public DecryptResult(String keyId, ByteBuffer plaintext) {
        this.keyId = keyId;
        this.plaintext = plaintext;
    }

    public String getKeyId() {
        return keyId;
    }

    public ByteBuffer getPlaintext() {
        return plaintext;
    }
}
