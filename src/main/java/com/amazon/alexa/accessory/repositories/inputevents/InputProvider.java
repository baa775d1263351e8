package com.amazon.alexa.accessory.repositories.inputevents;

/**
 * Provider interface for input repositories.
 */
public interface InputProvider {
}
