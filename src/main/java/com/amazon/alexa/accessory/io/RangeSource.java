package com.amazon.alexa.accessory.io;

import com.amazon.alexa.accessory.internal.util.Preconditions;

import java.io.IOException;

/**
 * Ranges a {@link Source}: skips the first offset bytes of the underlying source and then reads at most length
 * bytes, after which -1 ("end of stream") is returned.
 */
public final class RangeSource implements Source {

    private final int offset;
    private final int length;
    private final Source source;

    private volatile boolean skipped;
    private volatile int totalRead;

    /**
     * Constructs a new {@link RangeSource}.
     *
     * @param source The source to range.
     * @param offset The offset at which to start.
     * @param length The length.
     */
    public RangeSource(final Source source, final int offset, final int length) {
        Preconditions.notNull(source, "source");
        Preconditions.notNegative(length, "length");

        this.offset = offset;
        this.length = length;
        this.source = source;
    }

    /**
     * Skips as many bytes as needed until the offset is reached. This is done lazily on the first read call
     * and only once.
     *
     * @throws IOException If an I/O error occurs.
     */
    private void skipToOffset() throws IOException {
        if (skipped) {
            return;
        }
        // Set before skipping, so if the skip throws or ends early it is never retried.
        skipped = true;

        // The scratch buffer is capped at 4 KiB but never larger than the offset. An offset of 0
        // allocates an empty buffer and skips nothing.
        final int BUF_SIZE = Math.min(4 * 1024, offset);
        final byte[] buf = new byte[BUF_SIZE];

        int totalSkipped = 0;
        while (totalSkipped < offset) {
            final int maxSkip = Math.min(offset - totalSkipped, BUF_SIZE);
            final int skip = source.read(buf, 0, maxSkip);
            // If the source ends before the offset is reached, skipping stops; the next read then
            // gets -1 from the source.
            if (skip == -1) {
                break;
            }
            totalSkipped += skip;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(final byte[] buffer, final int offset, final int count) throws IOException {
        skipToOffset();

        // Once length bytes have been returned, this reports end of stream without reading from
        // the source. A length of 0 gives -1 at once.
        if (totalRead == length) {
            return -1;
        }

        // Reads are clamped so they never pass the range end. For example, length 10, totalRead 8
        // and count 100 asks for 2 bytes.
        final int canRead = Math.min(this.length - totalRead, count);
        final int read = source.read(buffer, offset, canRead);
        if (read > 0) {
            totalRead += read;
        }
        return read;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        source.close();
    }
}
