// Stand-in for the accessory SDK's ByteArraySource: a SizedSource over a range of a byte array.
package com.amazon.alexa.accessory.io;

import com.amazon.alexa.accessory.internal.util.Preconditions;

public final class ByteArraySource implements SizedSource {
    private final byte[] data;
    private final int offset;
    private final int length;
    private int position;

    public ByteArraySource(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteArraySource(byte[] data, int offset, int length) {
        Preconditions.notNull(data, "data");
        Preconditions.precondition(offset >= 0 && length >= 0 && offset + length <= data.length, "range out of bounds");
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int read(byte[] buffer, int bufferOffset, int count) {
        if (position == length) {
            return -1;
        }
        int read = Math.min(count, length - position);
        System.arraycopy(data, offset + position, buffer, bufferOffset, read);
        position += read;
        return read;
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public void reset() {
        position = 0;
    }

    @Override
    public void close() {
    }
}
