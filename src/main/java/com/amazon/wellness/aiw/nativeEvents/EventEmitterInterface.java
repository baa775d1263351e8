package com.amazon.wellness.aiw.nativeEvents;

/**
 * A marker with no methods, implemented by AiwNativeEventEmitter.
 */
interface EventEmitterInterface {
    // intentionally empty
}
