package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/**
 * Stand-in for React Native's Promise: the JavaScript promise that a native method settles.
 */
public interface Promise {
  void resolve(@Nullable Object value);

  void reject(String code, @Nullable String message);

  void reject(String code, @Nullable Throwable throwable);

  void reject(String code, @Nullable String message, @Nullable Throwable throwable);

  void reject(Throwable throwable);

  /** @deprecated give a code as well. */
  @Deprecated
  void reject(String message);
}
