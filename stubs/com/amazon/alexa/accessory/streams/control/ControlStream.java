// Stand-in for the accessory SDK's ControlStream: the control channel of a session. Messages dispatched to the
// device are kept in order for whoever plays the device; what the device sends is handed to the handler registered
// for its command.
package com.amazon.alexa.accessory.streams.control;

import com.amazon.alexa.accessory.protocol.Accessories;
import com.amazon.alexa.accessory.protocol.Common;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlStream {
    private final List<ControlMessage> dispatched = Collections.synchronizedList(new ArrayList<>());
    private final Map<Accessories.Command, ControlMessageHandler<?>> handlers = new LinkedHashMap<>();

    public void dispatch(ControlMessage message) {
        dispatched.add(message);
    }

    public void respond(Accessories.Command command, Common.ErrorCode errorCode) {
        dispatch(new ProtobufControlMessage(Accessories.ControlEnvelope.newBuilder()
                .setCommand(command)
                .setResponse(Accessories.Response.newBuilder().setErrorCode(errorCode))
                .build()));
    }

    public synchronized <T> void addMessageHandler(Accessories.Command command, ControlMessageHandler<T> handler) {
        handlers.put(command, handler);
    }

    public synchronized void removeMessageHandler(ControlMessageHandler<?> handler) {
        handlers.values().remove(handler);
    }

    /** The messages sent to the device so far, oldest first. */
    public List<ControlMessage> getDispatchedMessages() {
        synchronized (dispatched) {
            return new ArrayList<>(dispatched);
        }
    }

    /** Hands a message from the device to the handler of its command; returns whether one took it. */
    @SuppressWarnings("unchecked")
    public <T> boolean receive(Accessories.Command command, T message) {
        ControlMessageHandler<T> handler;
        synchronized (this) {
            handler = (ControlMessageHandler<T>) handlers.get(command);
        }
        if (handler == null) {
            return false;
        }
        handler.onMessageReceived(this, command, message);
        return true;
    }
}
