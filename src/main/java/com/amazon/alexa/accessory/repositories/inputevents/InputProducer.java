package com.amazon.alexa.accessory.repositories.inputevents;

import com.amazon.alexa.accessory.repositories.Producer;

/**
 * Producer interface for input repositories.
 */
public interface InputProducer extends Producer<Object> {
}
