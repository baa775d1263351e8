// Stand-in for the accessory SDK's ControlMessage: a message for the control stream of a session.
package com.amazon.alexa.accessory.streams.control;

import com.amazon.alexa.accessory.protocol.Accessories;

public interface ControlMessage {
    Accessories.ControlEnvelope getEnvelope();
}
