package com.amazon.alexa.accessory.io;

import java.io.IOException;

/**
 * Decorates another {@link Source} in order to enforce a certain number of bytes in the underlying {@link Source}.
 */
public final class SizeEnforcingSource implements Source {

    private final String sourceName;
    private final Source source;
    private final int expectedSizeInBytes;
    private final Object monitor;

    private int bytesRead;

    /**
     * Constructs a new {@link SizeEnforcingSource}.
     *
     * @param sourceName Name of the source.
     * @param source Underlying source to be read from.
     * @param expectedSizeInBytes How many bytes are expected to be read form the underlying source.
     */
    public SizeEnforcingSource(final String sourceName, final Source source, final int expectedSizeInBytes) {
        this.sourceName = sourceName;
        this.source = source;
        this.expectedSizeInBytes = expectedSizeInBytes;
        this.bytesRead = 0;
        this.monitor = new Object();
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException If an I/O error occurs or file is bigger than expected.
     * @throws UnexpectedSizeException When the size of the file being read does not match the expected size.
     */
    @Override
    public int read(final byte[] buffer, final int offset, final int count) throws IOException {
        synchronized (monitor) {
            final int initialBytesRead = bytesRead;
            final int result = source.read(buffer, offset, count);
            // End of stream is checked against the exact expected size, so a short source throws
            // instead of returning -1.
            if (result < 0) {
                final int totalBytesRead = initialBytesRead;
                if (totalBytesRead != expectedSizeInBytes) {
                    throw new UnexpectedSizeException(sourceName, expectedSizeInBytes, totalBytesRead);
                }
            } else {
                final int totalBytesRead = result + initialBytesRead;
                // Fails as soon as a read goes past the expected size, even before end of stream.
                // For example, expected 100, already read 90, and this read returns 20 reports
                // 110.
                if (totalBytesRead > expectedSizeInBytes) {
                    throw new UnexpectedSizeException(sourceName, expectedSizeInBytes, totalBytesRead);
                }
                // The count is updated only after a read passes the check, so a failed read leaves
                // it unchanged.
                bytesRead = totalBytesRead;
            }
            return result;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        // Holds the same lock as read, so close waits for any read in progress.
        synchronized (monitor) {
            source.close();
        }
    }
}
