package com.amazon.alexa.accessory.transport;

import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.io.SizedSource;

/**
 * Represents data to be transported across a given stream.
 */
public final class TransportData {
    private final SizedSource source;
    private final int stream;

    /**
     * Initializes the instance with the specified source and stream.
     *
     * @param source Raw data to transport.
     * @param stream Stream ID to use for transport.
     */
    public TransportData(SizedSource source, int stream) {
        Preconditions.notNull(source, "source");

        this.source = source;
        this.stream = stream;
    }

    /**
     * @return Transport stream ID used by this instance.
     */
    public int getStream() {
        return stream;
    }

    /**
     * @return Data source provided by the transport initiator.
     */
    public SizedSource getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared rather than instanceof, so equality stays symmetric. The
        // class is final anyway.
        if (o == null || TransportData.class != o.getClass()) return false;

        TransportData other = ((TransportData)o);

        if (stream != other.stream) return false;
        // Equality depends on the SizedSource's own equals. If the source only uses identity, two
        // instances holding the same bytes are still unequal.
        return source.equals(other.source);
    }

    @Override
    public int hashCode() {
        // This must stay consistent with equals, so it uses only the source and the stream. Source
        // must not be null, which the constructor enforces.
        int result = source.hashCode();
        result = 31 * result + stream;
        return result;
    }

    @Override
    public String toString() {
        return "TransportData{" +
            "source=" + source +
            ", stream=" + stream +
            '}';
    }
}
