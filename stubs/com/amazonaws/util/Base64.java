// Stand-in for the cloud SDK's Base64 codec (standard alphabet; decoding accepts missing padding).
package com.amazonaws.util;

import java.nio.charset.StandardCharsets;

public final class Base64 {
    private Base64() {
    }

    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(String b64) {
        return decode(b64.getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] decode(byte[] b64) {
        StringBuilder text = new StringBuilder();
        for (byte b : b64) {
            if (!Character.isWhitespace(b)) {
                text.append((char) b);
            }
        }
        while (text.length() % 4 != 0) {
            text.append('=');
        }
        return java.util.Base64.getDecoder().decode(text.toString());
    }
}
