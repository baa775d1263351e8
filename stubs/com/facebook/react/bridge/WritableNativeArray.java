package com.facebook.react.bridge;

/** Stand-in for React Native's WritableNativeArray: the array that Arguments.createArray hands out. */
public class WritableNativeArray extends JavaOnlyArray {}
