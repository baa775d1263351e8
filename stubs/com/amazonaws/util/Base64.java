// Stand-in for the cloud SDK's Base64 utility: standard Base64 (RFC 4648, with padding) over java.util.Base64.
package com.amazonaws.util;

import java.nio.charset.StandardCharsets;

public final class Base64 {
    private Base64() {
    }

    /** The Base64 encoding of the bytes, as ASCII bytes. */
    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    /** The bytes that Base64 text decodes to; throws IllegalArgumentException on text that is not Base64. */
    public static byte[] decode(String b64) {
        return java.util.Base64.getDecoder().decode(b64.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(byte[] b64) {
        return java.util.Base64.getDecoder().decode(b64);
    }
}
