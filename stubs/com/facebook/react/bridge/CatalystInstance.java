package com.facebook.react.bridge;

/**
 * Stand-in for React Native's CatalystInstance: the running React instance that a ReactContext
 * reaches the JavaScript side and the native modules through. The host part
 * (com.facebook.react.host.BridgeHost) implements it.
 */
public interface CatalystInstance {
  <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface);

  <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface);

  boolean isDestroyed();
}
