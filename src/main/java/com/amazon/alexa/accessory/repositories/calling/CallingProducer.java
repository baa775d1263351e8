package com.amazon.alexa.accessory.repositories.calling;

import com.amazon.alexa.accessory.repositories.Producer;

/**
 * The {@link CallingProducer} is responsible for repository to retrieve {@link Object}.
 */
public interface CallingProducer extends Producer<Object> {
}
