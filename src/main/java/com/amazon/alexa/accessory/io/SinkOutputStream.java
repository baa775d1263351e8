package com.amazon.alexa.accessory.io;

import com.amazon.alexa.accessory.internal.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a {@link Sink} as if it was an {@link OutputStream}. Obviously most optimizations from the base classes are
 * missing but that's okay.
 */
public final class SinkOutputStream extends OutputStream {

    private final Sink sink;
    private final byte[] single;

    /**
     * Constructs a new {@link SinkOutputStream}.
     *
     * @param sink The underlying {@link Sink}.
     */
    public SinkOutputStream(final Sink sink) {
        Preconditions.notNull(sink, "sink");

        this.sink = sink;
        // Reused for single-byte writes to avoid allocating each time, which means write(int) is
        // not thread-safe.
        this.single = new byte[1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(final int i) throws IOException {
        // Only the low 8 bits of i are written, as OutputStream requires.
        single[0] = (byte) i;
        // OutputStream.write(byte[]) delegates to the three-argument write, so the byte reaches
        // the sink.
        write(single);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws IOException {
        sink.write(buffer, offset, count);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws IOException {
        sink.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        sink.close();
    }
}
