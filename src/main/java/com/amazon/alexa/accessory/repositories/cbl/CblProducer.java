package com.amazon.alexa.accessory.repositories.cbl;

import com.amazon.alexa.accessory.repositories.Producer;

/**
 * The {@link CblProducer} is responsible for repository to retrieve {@link Object}.
 */
public interface CblProducer extends Producer<Object> {
}
