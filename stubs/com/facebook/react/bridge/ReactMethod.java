package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for React Native's ReactMethod: marks a native module method that the JavaScript side
 * (here the host part, com.facebook.react.host.BridgeHost) may call by name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
  /** A synchronous method returns its value to the caller instead of settling a promise. */
  boolean isBlockingSynchronousMethod() default false;
}
