/*
 * Creates threads named "<name>#<n>": for example, name "auth" yields "auth#1", then "auth#2".
 */
package com.amazon.identity.auth.device.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final String mName;
    /**
     * Atomic, so concurrent thread requests never get the same number.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    NamedThreadFactory(final String name) {
        this.mName = name;
    }

    @Override
    public Thread newThread(final Runnable r) {
        return new Thread(r, String.format("%s#%d", mName, threadCounter.getAndIncrement()));
    }
}
