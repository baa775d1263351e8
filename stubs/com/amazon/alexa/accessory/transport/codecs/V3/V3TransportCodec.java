// Stand-in for the accessory SDK's V3TransportCodec: the framing of transactions on the link, and its error when a
// transaction's length does not match its header.
package com.amazon.alexa.accessory.transport.codecs.V3;

import java.io.IOException;

public final class V3TransportCodec {
    public static class TransactionLengthMismatchException extends IOException {
        public TransactionLengthMismatchException(String message) {
            super(message);
        }
    }

    private V3TransportCodec() {
    }
}
