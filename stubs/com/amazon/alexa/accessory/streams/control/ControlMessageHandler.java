// Stand-in for the accessory SDK's ControlMessageHandler: handles the messages of one command that a device sends.
package com.amazon.alexa.accessory.streams.control;

import com.amazon.alexa.accessory.protocol.Accessories;

public interface ControlMessageHandler<T> {
    void onMessageReceived(ControlStream controlStream, Accessories.Command command, T message);
}
