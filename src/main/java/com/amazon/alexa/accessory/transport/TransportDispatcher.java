package com.amazon.alexa.accessory.transport;

/**
 * Dispatcher used to send transport transactions.
 */
public interface TransportDispatcher {
    /**
     * Dispatches messages encapsulated in the provided transport
     * transaction.
     *
     * @param transaction Transaction to dispatch.
     */
    void dispatch(TransportTransaction transaction);
}
