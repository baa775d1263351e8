package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/** Stand-in for React Native's WritableArray: a bridge array that native code fills. */
public interface WritableArray extends ReadableArray {
  void pushInt(int value);

  void pushString(@Nullable String value);

  void pushMap(@Nullable ReadableMap value);
}
