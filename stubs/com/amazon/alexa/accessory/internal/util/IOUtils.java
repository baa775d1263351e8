// Stand-in for the accessory SDK's IOUtils: copying a Source into a Sink and closing without throwing.
package com.amazon.alexa.accessory.internal.util;

import com.amazon.alexa.accessory.io.Sink;
import com.amazon.alexa.accessory.io.Source;
import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {
    private IOUtils() {
    }

    public static int transfer(Source source, Sink sink, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        while ((read = source.read(buffer, 0, buffer.length)) != -1) {
            sink.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w("Failed to close " + closeable, e);
        }
    }
}
