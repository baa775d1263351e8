/*
 * Adapts a response listener and a control message into an RxJava Function that hands each emitted
 * response, with both captured values, to a static ObservableStream helper and then passes the
 * same response object downstream unchanged.
 */
package com.amazon.alexa.accessory.internal.util;

import com.amazon.alexa.accessory.protocol.Accessories;
import com.amazon.alexa.accessory.streams.control.ControlMessage;

import io.reactivex.rxjava3.functions.Function;

public final class _$$Lambda$ObservableStream$Ow6AQ9MyZtpHPvwen6ataL0s5ew implements Function {

    /**
     * Captured once at construction and reused for every apply call.
     */
    private final ObservableStream.ResponseListener responseListener;

    private final ControlMessage controlMessage;

    public _$$Lambda$ObservableStream$Ow6AQ9MyZtpHPvwen6ataL0s5ew(ObservableStream.ResponseListener responseListener, ControlMessage controlMessage) {
        this.responseListener = responseListener;
        this.controlMessage = controlMessage;
    }

    @Override
    public final Object apply(Object obj) throws Throwable {
        // The cast assumes the upstream only emits Accessories.Response objects; any other type
        // throws ClassCastException.
        Accessories.Response response = (Accessories.Response) obj;
        // Runs before the return, so downstream sees the response only after this call finishes;
        // anything it throws propagates into the stream as an error.
        ObservableStream._lambda$dispatchSingle$0(this.responseListener, this.controlMessage, response);
        return response;
    }
}
