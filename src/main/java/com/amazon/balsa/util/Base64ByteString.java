/*
 * Wraps a protobuf ByteString and shows it as standard Base64 text. fromObject turns null,
 * wrapper, ByteString, byte array or String input into an instance. String input must be canonical
 * Base64. Equality and hashing go by the wrapped bytes, and toString re-encodes them.
 */
package com.amazon.balsa.util;

import balsa.internal.protobuf.ByteString;

import com.amazon.balsa.error.InvalidBinaryException;

import java.util.Base64;

/**
 * Wraps a protobuf ByteString and represents it as a Base64 string.
 */
public class Base64ByteString {

    private static final Base64.Encoder base64Encoder = Base64.getEncoder();
    private static final Base64.Decoder base64Decoder = Base64.getDecoder();

    private ByteString bytes_;

    public Base64ByteString(ByteString bytes) {
        this.bytes_ = bytes;
    }

    public Base64ByteString(byte[] bytes) {
        this.bytes_ = ByteString.copyFrom(bytes);
    }

    public Base64ByteString(Base64ByteString other) {
        // Goes through a byte array so the new wrapper holds its own ByteString rather than the
        // other's instance.
        this.bytes_ = ByteString.copyFrom(other.getByteString().toByteArray());
    }

    /**
     * Null input yields null rather than an exception; any type not listed here throws
     * InvalidBinaryException.
     */
    public static Base64ByteString fromObject(Object inputBytes) throws InvalidBinaryException {
        if (inputBytes == null) {
            return null;
        } else if (inputBytes instanceof Base64ByteString) {
            return new Base64ByteString((Base64ByteString) inputBytes);
        } else if (inputBytes instanceof ByteString) {
            return new Base64ByteString((ByteString) inputBytes);
        } else if (inputBytes instanceof byte[]) {
            return new Base64ByteString((byte[]) inputBytes);
        } else if (inputBytes instanceof String) {
            return new Base64ByteString((String) inputBytes);
        } else {
            throw new InvalidBinaryException("Type could not be converted into ByteString");
        }
    }

    public Base64ByteString(String encoded) throws InvalidBinaryException {
        this(parseBytes(encoded));
    }

    private static ByteString parseBytes(String encoded) throws InvalidBinaryException {
        if (encoded == null) {
            throw new InvalidBinaryException("Input must not be null.");
        }

        byte[] bytes;
        try {
            // The basic decoder accepts missing padding, so "QQ" decodes to one byte here.
            bytes = base64Decoder.decode(encoded);
        } catch (IllegalArgumentException e) {
            // Illegal characters or a bad length surface as IllegalArgumentException and are
            // rethrown as the checked exception.
            throw new InvalidBinaryException(e);
        }

        // Only canonical encodings are accepted.
        String reencoded = base64Encoder.encodeToString(bytes);
        // Re-encoding the bytes must give back the exact input; "QQ" re-encodes as "QQ==", so it
        // is rejected.
        if (!encoded.equals(reencoded)) {
            throw new InvalidBinaryException("Invalid Base64 string: " + encoded);
        }

        return ByteString.copyFrom(bytes);
    }

    public ByteString getByteString() {
        return bytes_;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        final Class<?> objClass = obj.getClass();

        // Exact class match, so a subclass instance never equals a plain one.
        if (!Base64ByteString.class.equals(objClass)) {
            return false;
        }

        Base64ByteString other = (Base64ByteString) obj;

        return this.bytes_.equals(other.bytes_);
    }

    @Override
    public int hashCode() {
        return this.bytes_.hashCode();
    }

    @Override
    public String toString() {
        // Uses the same encoder as parseBytes, so the output always parses back through the String
        // constructor.
        return base64Encoder.encodeToString(bytes_.toByteArray());
    }

}
