// Stand-in for the accessory SDK's Sink: where bytes for a device are written.
package com.amazon.alexa.accessory.io;

import java.io.Closeable;
import java.io.IOException;

public interface Sink extends Closeable {
    void write(byte[] buffer, int offset, int count) throws IOException;

    void flush() throws IOException;

    @Override
    void close() throws IOException;
}
