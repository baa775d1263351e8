package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.Map;

/**
 * Stand-in for React Native's BaseJavaModule: a native module with constants and no-op lifecycle
 * steps that subclasses override.
 */
public abstract class BaseJavaModule implements NativeModule {
  /** Values that the JavaScript side reads once, when the module is set up. */
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }

  @Override
  public void initialize() {}

  @Override
  public void onCatalystInstanceDestroy() {}
}
