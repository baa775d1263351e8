/*
 * Holds input behavior configuration sets in an int-keyed sparse array, alongside a processor for
 * configuration updates; release() ends that processor with an error, under the array's lock.
 */
package com.amazon.alexa.accessory.repositories.inputevents;

import android.util.SparseArray;

import com.amazon.alexa.accessory.internal.repositories.BaseProducer;
import com.amazon.alexa.accessory.internal.util.ObservableUtils;
import com.amazon.alexa.accessory.protocol.Input;

import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

/**
 * Default implementation for InputProvider and InputProducer, holding input behavior
 * configurations.
 */
public final class MemoryInputRepository extends BaseProducer<Object>
        implements InputProvider, InputProducer {
    private final SparseArray<Input.InputBehaviorConfigurationSet> configurations = new SparseArray<>();
    /**
     * toSerialized lets callers on different threads signal this processor while its subscribers
     * still receive signals one at a time.
     */
    private final FlowableProcessor<Object> configurationPublisher = PublishProcessor
            .create()
            .toSerialized();


    // Terminates the configuration stream with an error unless it has already terminated.
    public void release() {
        synchronized (configurations) {
            // Checking and erroring while holding the lock keeps two concurrent release calls from
            // both passing the check and signalling twice.
            if (!configurationPublisher.hasComplete() && !configurationPublisher.hasThrowable()) {
                configurationPublisher.onError(new ObservableUtils.StreamReleasedException());
            }
        }
    }
}
