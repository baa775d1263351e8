package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for Google Cast's CastContext: the process's cast state and session manager. No
 * receiver device is reachable from the stand-in, so the state stays NO_DEVICES_AVAILABLE.
 */
public class CastContext {
  /** CastState.NO_DEVICES_AVAILABLE. */
  private static final int NO_DEVICES_AVAILABLE = 1;

  private static CastContext sharedInstance;

  private final SessionManager sessionManager = new SessionManager();

  private CastContext() {}

  public static synchronized CastContext getSharedInstance(Context context) {
    if (sharedInstance == null) {
      sharedInstance = new CastContext();
    }
    return sharedInstance;
  }

  /** The instance made by getSharedInstance(Context); throws before that. */
  public static synchronized CastContext getSharedInstance() {
    if (sharedInstance == null) {
      throw new IllegalStateException("CastContext is not initialized");
    }
    return sharedInstance;
  }

  public int getCastState() {
    return NO_DEVICES_AVAILABLE;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }
}
