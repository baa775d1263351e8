package com.amazon.alexa.accessory.capabilities.fitness;

import com.amazon.alexa.accessory.repositories.fitness.FitnessProvider;
import com.amazon.alexa.accessory.streams.control.ControlStream;

/**
 * Failure listener for repository operations, bound to a control stream.
 */
public final class ControlStreamFailureListener implements FitnessProvider.OnFailureListener {
    private final ControlStream controlStream;

    /**
     * Constructor.
     *
     * @param controlStream Reference to the control stream.
     */
    public ControlStreamFailureListener(final ControlStream controlStream) {
        // The stream is kept for reporting repository failures on the control channel.
        this.controlStream = controlStream;
    }
}
