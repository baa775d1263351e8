package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JavaScriptModule: marks an interface whose calls go to the JavaScript
 * side. In this build the host part (com.facebook.react.host.BridgeHost) stands for that side.
 */
public interface JavaScriptModule {}
