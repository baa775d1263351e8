package com.facebook.react.bridge;

/** Stand-in for React Native's Dynamic: one bridge value whose type is known only when read. */
public interface Dynamic {
  boolean isNull();

  ReadableType getType();
}
