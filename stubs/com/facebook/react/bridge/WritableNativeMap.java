package com.facebook.react.bridge;

/** Stand-in for React Native's WritableNativeMap: the map that Arguments.createMap hands out. */
public class WritableNativeMap extends JavaOnlyMap {}
