// Stand-in for the weblab client's byte scanner: finds keys, delimiters and values in stored JSON bytes without
// parsing the whole document. String literals are skipped when looking for delimiters.
package com.amazon.weblab.mobile.repository;

import org.json.JSONException;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;

class BytesUtils {

    /** The index just past the first occurrence of pattern at or after start, or -1. */
    int findEndPositionOfString(byte[] data, byte[] pattern, int start) {
        int found = indexOf(data, pattern, start, data.length);
        return found < 0 ? -1 : found + pattern.length;
    }

    /** The index of the next delimiter at or after start, outside string literals, or -1. */
    int findNextDelimiter(byte[] data, byte delimiter, int start) {
        int i = start;
        while (i < data.length) {
            if (data[i] == '"') {
                i = endOfString(data, i + 1) + 1;
                continue;
            }
            if (data[i] == delimiter) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /** The bounds of the key's string value: its first character and just past its closing quote; null if absent. */
    int[] getRangeOfStringValue(byte[] data, byte[] key, int start) {
        return getRangeOfStringValue(data, key, start, data.length);
    }

    String getStringFromRange(byte[] data, int[] range) throws JSONException {
        String raw = new String(data, range[0], range[1] - 1 - range[0], StandardCharsets.UTF_8);
        return (String) new JSONTokener("\"" + raw + "\"").nextValue();
    }

    String getStringValue(byte[] data, byte[] key, int start) throws JSONException {
        return getStringValue(data, key, start, data.length);
    }

    String getStringValue(byte[] data, byte[] key, int start, int end) throws JSONException {
        int[] range = getRangeOfStringValue(data, key, start, end);
        return range == null ? null : getStringFromRange(data, range);
    }

    boolean getBooleanValue(byte[] data, byte[] key, int start) throws JSONException {
        String literal = literalValue(data, key, start);
        if ("true".equals(literal)) {
            return true;
        }
        if ("false".equals(literal)) {
            return false;
        }
        throw new JSONException("Not a boolean: " + literal);
    }

    long getLongValue(byte[] data, byte[] key, int start) throws JSONException {
        String literal = literalValue(data, key, start);
        try {
            return Long.parseLong(literal);
        } catch (NumberFormatException e) {
            throw new JSONException("Not a long: " + literal);
        }
    }

    private int[] getRangeOfStringValue(byte[] data, byte[] key, int start, int end) {
        int value = valueStart(data, key, start, end);
        if (value < 0 || value >= end || data[value] != '"') {
            return null;
        }
        int close = endOfString(data, value + 1);
        if (close >= end) {
            return null;
        }
        return new int[] {value + 1, close + 1};
    }

    private String literalValue(byte[] data, byte[] key, int start) throws JSONException {
        int value = valueStart(data, key, start, data.length);
        if (value < 0) {
            throw new JSONException("Key not found: " + new String(key, StandardCharsets.UTF_8));
        }
        int i = value;
        while (i < data.length && data[i] != ',' && data[i] != '}' && data[i] != ']' && !isSpace(data[i])) {
            i++;
        }
        return new String(data, value, i - value, StandardCharsets.UTF_8);
    }

    /** The index where the key's value begins (after the colon), or -1 when the key isn't there. */
    private int valueStart(byte[] data, byte[] key, int start, int end) {
        int from = start;
        while (true) {
            int found = indexOf(data, key, from, end);
            if (found < 0) {
                return -1;
            }
            int i = skipSpaces(data, found + key.length);
            if (i < data.length && data[i] == ':') {
                return skipSpaces(data, i + 1);
            }
            from = found + 1;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int start, int end) {
        outer:
        for (int i = Math.max(start, 0); i <= end - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The index of the quote that closes a string whose first character is at i. */
    private static int endOfString(byte[] data, int i) {
        while (i < data.length && data[i] != '"') {
            i += data[i] == '\\' ? 2 : 1;
        }
        return i;
    }

    private static int skipSpaces(byte[] data, int i) {
        while (i < data.length && isSpace(data[i])) {
            i++;
        }
        return i;
    }

    private static boolean isSpace(byte b) {
        return b == ' ' || b == '\n' || b == '\r' || b == '\t';
    }
}
