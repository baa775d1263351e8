package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a module that the JavaScript side calls by its name.
 */
public interface NativeModule {
  String getName();

  /** Called by the host once every module of the instance is created. */
  void initialize();

  /** Called by the host when the React instance goes away. */
  void onCatalystInstanceDestroy();
}
