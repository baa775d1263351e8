package com.amazon.alexa.accessory.streams.fitness;

import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.io.ByteArraySource;
import com.amazon.alexa.accessory.transport.TransportDispatcher;
import com.amazon.alexa.accessory.transport.TransportTransaction;

import java.io.Closeable;
import java.io.IOException;

/**
 * Represents an outbound stream for fitness data.
 */
public final class OutboundFitnessStream implements Closeable {
    private final TransportDispatcher dispatcher;

    private boolean isClosed;
    private int bytesWritten;
    private int bytesCommitted;

    /**
     * Initialize an instance of the fitness stream with an attached
     * dispatcher.
     *
     * @param dispatcher Established dispatcher from the framework.
     */
    public OutboundFitnessStream(TransportDispatcher dispatcher) {
        Preconditions.notNull(dispatcher, "dispatcher");

        this.dispatcher = dispatcher;
        this.bytesWritten = 0;
        this.bytesCommitted = 0;
    }

    private void guardClosed() throws IOException {
        if (isClosed) {
            throw new IOException("The OutboundFitnessStream is closed.");
        }
    }

    /**
     * @return Total number of bytes written so far on the stream.
     */
    public synchronized int getBytesWritten() {
        return bytesWritten;
    }

    /**
     * @return Total number of bytes committed on the stream so far.
     */
    public synchronized int getBytesCommitted() {
        return bytesCommitted;
    }

    /**
     * Immediately pushes available fitness data along this stream.
     *
     * @param data Buffer where data comes from.
     * @param offset Starting offset to copy new data.
     * @param length Amount of new data following the offset.
     * @param commit True if this data represents the full buffer to
     *               dispatch, false if more data will follow.
     * @throws IOException If stream was closed.
     */
    public synchronized void dispatchData(byte[] data, int offset, int length,
            boolean commit) throws IOException {
        // Checked before dispatching, so a closed stream throws and neither counter changes.
        guardClosed();

        // stream 4 carries fitness data
        dispatcher.dispatch(
            TransportTransaction.newBuilder()
                .attemptAuthenticationIfSupported(true)
                .stream(4)
                .data(new ByteArraySource(data, offset, length))
                .commit(commit)
                .build());

        // The count grows before any commit check, so bytesWritten minus bytesCommitted is the
        // data sent but not yet committed. Example: writes of 100 and 50 with commit false, then
        // 30 with commit true, give 180 written and 180 committed.
        bytesWritten += length;
        if (commit) {
            bytesCommitted = bytesWritten;
        }
    }

    public synchronized void flush() {
        // Nothing is pending, so no empty commit transaction is sent. Calling flush twice in a row
        // dispatches at most once.
        if (bytesWritten == bytesCommitted) {
            return;
        }

        // This transaction carries no data and only marks stream 4 committed, so the pending bytes
        // count as committed after it.
        dispatcher.dispatch(
            TransportTransaction.newBuilder()
                .stream(4)
                .commit(true)
                .build());

        bytesCommitted = bytesWritten;
    }

    @Override
    public synchronized void close() {
        if (isClosed) {
            return;
        }

        // The flag is set before flushing, so close runs the flush at most once. Later
        // dispatchData calls throw, while flush still works because it never checks the flag.
        isClosed = true;

        flush();
    }
}
