// Stand-in for the accessory SDK's BaseProducer: the base of the in-memory repositories that a device's data is
// produced into.
package com.amazon.alexa.accessory.internal.repositories;

import com.amazon.alexa.accessory.repositories.Producer;

public abstract class BaseProducer<T> implements Producer<T> {
}
