// Stand-in for the cloud SDK's generate-data-key result: the data key in plain and wrapped form.
package com.amazonaws.services.kms.model;

import java.nio.ByteBuffer;

public class GenerateDataKeyResult {
    private final String keyId;
    private final ByteBuffer plaintext;
    private final ByteBuffer ciphertextBlob;

    public GenerateDataKeyResult(String keyId, ByteBuffer plaintext, ByteBuffer ciphertextBlob) {
        this.keyId = keyId;
        this.plaintext = plaintext;
        this.ciphertextBlob = ciphertextBlob;
    }

    public String getKeyId() {
        return keyId;
    }

    public ByteBuffer getPlaintext() {
        return plaintext;
    }

    public ByteBuffer getCiphertextBlob() {
        return ciphertextBlob;
    }
}
