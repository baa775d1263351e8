/*
 * Forwards each submitted task to a SerialExecutor wrapping a cached thread pool whose threads are
 * named by NamedThreadFactory, so pool threads carry the given name.
 */
package com.amazon.identity.auth.device.utils;

import com.amazon.identity.auth.device.framework.SerialExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NamedExecutor implements Executor {

    private final Executor delegate;

    public NamedExecutor(final String name) {
        delegate = new SerialExecutor(Executors.newCachedThreadPool(new NamedThreadFactory(name)));
    }

    @Override
    public void execute(Runnable runnable) {
        delegate.execute(runnable);
    }
}
