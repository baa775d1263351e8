package com.amazon.alexa.accessory.repositories.fitness;

import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.io.Source;
import com.amazon.alexa.accessory.protocol.Fitness;

import java.io.IOException;

/**
 * FitnessDataSource defines the information necessary to retrieve a fitness data transfer from the
 * {@link FitnessSupplier}.
 */
public final class FitnessDataSource implements Source {
    private final Source source;
    private final Fitness.FitnessDataFormat format;
    /**
     * May be null; stored and returned as given, with no copy made, so changes to the caller's
     * array show through the getter.
     */
    private final byte[] sha256Checksum;
    /**
     * May be null; like the checksum, the array is shared with the caller rather than copied.
     */
    private final byte[] continuationToken;
    /**
     * Stored as given and never compared with the bytes actually read; reads pass straight through
     * to the wrapped source.
     */
    private final int expectedByteCount;

    /**
     * @param source the source the fitness data is read from.
     * @param format the format of the fitness data.
     * @param sha256Checksum the SHA-256 checksum, when available.
     * @param continuationToken an optional token that may be used to continue an interrupted
     *     download.
     * @param expectedByteCount the total number of bytes expected to be read from the source.
     */
    public FitnessDataSource(
            Source source,
            Fitness.FitnessDataFormat format,
            byte[] sha256Checksum,
            byte[] continuationToken,
            int expectedByteCount) {
        // Only source and format are required; a null here fails at construction instead of at the
        // first read or getter call.
        Preconditions.notNull(source, "source");
        Preconditions.notNull(format, "format");
        this.source = source;
        this.format = format;
        this.sha256Checksum = sha256Checksum;
        this.continuationToken = continuationToken;
        this.expectedByteCount = expectedByteCount;
    }

    /**
     * @return the fitness data format of the fitness data source.
     */
    public Fitness.FitnessDataFormat getFormat() {
        return format;
    }

    /**
     * @return the SHA-256 checksum of the payload, when available.
     */
    public byte[] getSha256Checksum() {
        return sha256Checksum;
    }

    /**
     * @return a continuation token, if applicable.
     */
    public byte[] getContinuationToken() {
        return continuationToken;
    }

    /**
     * @return the expected total number of bytes to read from the source.
     */
    public int getExpectedByteCount() {
        return expectedByteCount;
    }

    /**
     * {@inheritDoc}
     *
     * @see Source#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Delegates unchanged, so end-of-stream and error behaviour are exactly those of the
        // wrapped source.
        return source.read(buffer, offset, length);
    }

    /**
     * Closes this source and the underlying source.
     */
    @Override
    public void close() throws IOException {
        // Closing this object closes the wrapped source, so the wrapped source must not be closed
        // again separately.
        source.close();
    }
}
