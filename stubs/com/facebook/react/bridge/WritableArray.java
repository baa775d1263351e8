package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/** Stand-in for React Native's WritableArray: a bridge array that native code fills. */
public interface WritableArray extends ReadableArray {
  void pushNull();

  void pushDouble(double value);

  void pushInt(int value);

  void pushString(@Nullable String value);

  void pushArray(@Nullable ReadableArray value);

  void pushMap(@Nullable ReadableMap value);
}
