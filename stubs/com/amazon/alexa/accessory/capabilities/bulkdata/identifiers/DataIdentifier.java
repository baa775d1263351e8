// Stand-in for the accessory SDK's DataIdentifier: the bytes that name one piece of bulk data.
package com.amazon.alexa.accessory.capabilities.bulkdata.identifiers;

import java.util.Arrays;

public final class DataIdentifier {
    private final byte[] bytes;

    public DataIdentifier(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataIdentifier && Arrays.equals(bytes, ((DataIdentifier) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "DataIdentifier" + Arrays.toString(bytes);
    }
}
