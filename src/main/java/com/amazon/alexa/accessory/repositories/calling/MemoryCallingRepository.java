package com.amazon.alexa.accessory.repositories.calling;

import com.amazon.alexa.accessory.internal.repositories.BaseProducer;

/**
 * Memory based implementation of {@link CallingProducer}.
 */
public class MemoryCallingRepository extends BaseProducer<Object>
        implements CallingProducer {
}
