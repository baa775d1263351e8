package com.facebook.react.uimanager;

/** Stand-in for React Native's IllegalViewOperationException: a view operation on a bad tag. */
public class IllegalViewOperationException extends RuntimeException {
  public IllegalViewOperationException(String msg) {
    super(msg);
  }
}
