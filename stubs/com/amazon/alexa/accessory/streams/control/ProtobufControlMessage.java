// Stand-in for the accessory SDK's ProtobufControlMessage: a control message that is one control envelope.
package com.amazon.alexa.accessory.streams.control;

import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.protocol.Accessories;

public final class ProtobufControlMessage implements ControlMessage {
    private final Accessories.ControlEnvelope envelope;

    public ProtobufControlMessage(Accessories.ControlEnvelope envelope) {
        Preconditions.notNull(envelope, "envelope");
        this.envelope = envelope;
    }

    @Override
    public Accessories.ControlEnvelope getEnvelope() {
        return envelope;
    }
}
