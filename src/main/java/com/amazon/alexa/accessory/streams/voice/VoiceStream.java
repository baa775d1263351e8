/*
 * Copies each incoming voice data source into a sink through one reusable 2048-byte buffer and
 * keeps a running count of delivered bytes. The first transfer failure is reported through the
 * callback. After that failure, or after close, failures are signaled only by a false return.
 */
package com.amazon.alexa.accessory.streams.voice;

import com.amazon.alexa.accessory.AccessoryStream;
import com.amazon.alexa.accessory.internal.util.IOUtils;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.io.Sink;
import com.amazon.alexa.accessory.io.SizedSource;

import java.io.Closeable;
import java.io.IOException;

public final class VoiceStream implements Closeable, AccessoryStream {
    public interface Callback {
        void onError(Throwable exception);
    }

    private final Callback callback;
    private final Sink sink;
    private final byte[] buffer;

    private volatile boolean closed;
    private int total;

    public VoiceStream(Sink sink, Callback callback) {
        Preconditions.notNull(sink, "sink");
        Preconditions.notNull(callback, "callback");

        this.sink = sink;
        this.buffer = new byte[2048];
        this.callback = callback;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean handleData(SizedSource source) throws Exception {
        source.reset();
        try {
            IOUtils.transfer(source, sink, buffer);
        } catch (IOException e) {
            // Once closed, whether by close() or by an earlier failure, further errors are not
            // reported again, so the callback is not repeated.
            if (closed) {
                return false;
            }

            closed = true;
            callback.onError(e);

            return false;
        }

        // The total grows only after a successful transfer and uses the source's declared size.
        // For example, two 320-byte sources give a total of 640.
        total += source.size();
        return true;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public int getId() {
        // stream 1 carries voice data
        return 1;
    }
}
