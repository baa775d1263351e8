// Stand-in for the accessory SDK's Source: bytes read from a device or for a device.
package com.amazon.alexa.accessory.io;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    /** Reads up to count bytes into buffer at offset; returns how many, or -1 at the end. */
    int read(byte[] buffer, int offset, int count) throws IOException;

    @Override
    void close() throws IOException;
}
