// Stand-in for the accessory SDK's V3TransactionDataDecryptor: decryption of a link's transactions, and the errors
// it fails with.
package com.amazon.alexa.accessory.transport.codecs.V3;

import java.io.IOException;

public final class V3TransactionDataDecryptor {
    public static class AuthenticationException extends IOException {
        public AuthenticationException(String message) {
            super(message);
        }
    }

    public static class DecryptionException extends IOException {
        public DecryptionException(String message) {
            super(message);
        }
    }

    public static class EncryptedPayloadParsingException extends IOException {
        public EncryptedPayloadParsingException(String message) {
            super(message);
        }
    }

    private V3TransactionDataDecryptor() {
    }
}
