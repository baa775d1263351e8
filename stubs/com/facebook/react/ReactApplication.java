package com.facebook.react;

/** Stand-in for React Native's ReactApplication: an Application that holds a ReactNativeHost. */
public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
