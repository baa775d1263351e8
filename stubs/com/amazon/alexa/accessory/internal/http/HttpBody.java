// Stand-in for the accessory SDK's HttpBody: the body of an HTTP request, written into a Sink.
package com.amazon.alexa.accessory.internal.http;

import com.amazon.alexa.accessory.io.Sink;
import java.io.IOException;

public interface HttpBody {
    void writeTo(Sink sink) throws IOException;

    String getContentType();
}
