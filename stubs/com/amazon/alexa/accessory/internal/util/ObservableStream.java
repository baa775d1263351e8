// Stand-in for the accessory SDK's ObservableStream: tells a listener which response a dispatched control message got.
package com.amazon.alexa.accessory.internal.util;

import com.amazon.alexa.accessory.protocol.Accessories;
import com.amazon.alexa.accessory.streams.control.ControlMessage;

public final class ObservableStream {
    public interface ResponseListener {
        void onResponse(ControlMessage message, Accessories.Response response);
    }

    private ObservableStream() {
    }

    static void _lambda$dispatchSingle$0(ResponseListener listener, ControlMessage message, Accessories.Response response) {
        listener.onResponse(message, response);
    }
}
