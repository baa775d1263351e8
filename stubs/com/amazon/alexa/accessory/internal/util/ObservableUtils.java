// Stand-in for the accessory SDK's ObservableUtils: disposing of subscriptions, and the error that ends a released stream.
package com.amazon.alexa.accessory.internal.util;

import io.reactivex.rxjava3.disposables.Disposable;

public final class ObservableUtils {
    public static final class StreamReleasedException extends Exception {
        public StreamReleasedException() {
            super("The stream was released");
        }
    }

    private ObservableUtils() {
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
