// Stand-in for the accessory SDK's fitness capability of a session: answers a device's GET_FITNESS_DATA requests on
// the control stream with the app's FitnessSupplier, through the SDK's OutboundGetFitnessDataHandler.
package com.amazon.alexa.accessory.capabilities.fitness;

import com.amazon.alexa.accessory.TaskManager;
import com.amazon.alexa.accessory.internal.session.SessionSystemCallback;
import com.amazon.alexa.accessory.protocol.Accessories;
import com.amazon.alexa.accessory.repositories.fitness.FitnessSupplier;
import com.amazon.alexa.accessory.streams.control.ControlStream;
import com.amazon.alexa.accessory.transport.TransportDispatcher;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Registers one handler for GET_FITNESS_DATA when constructed. dispose removes that handler and
 * disposes it, and isDisposed reports the handler's state.
 */
public final class FitnessCapability implements Disposable {
    private final ControlStream controlStream;
    private final OutboundGetFitnessDataHandler handler;

    public FitnessCapability(ControlStream controlStream, SessionSystemCallback.Supplier accessoryProvider,
            TaskManager taskManager, FitnessSupplier fitnessSupplier, TransportDispatcher transportDispatcher) {
        this.controlStream = controlStream;
        this.handler = new OutboundGetFitnessDataHandler(accessoryProvider, taskManager, fitnessSupplier,
                transportDispatcher, System::currentTimeMillis);
        controlStream.addMessageHandler(Accessories.Command.GET_FITNESS_DATA, handler);
    }

    @Override
    public void dispose() {
        controlStream.removeMessageHandler(handler);
        handler.dispose();
    }

    @Override
    public boolean isDisposed() {
        return handler.isDisposed();
    }
}
