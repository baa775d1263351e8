package com.google.android.gms.cast;

/** Stand-in for Google Cast's CastStatusCodes: the names of the status codes that sessions report. */
public final class CastStatusCodes {
  public static final int SUCCESS = 0;
  public static final int CANCELED = 2002;

  private CastStatusCodes() {}

  public static String getStatusCodeString(int statusCode) {
    switch (statusCode) {
      case SUCCESS:
        return "SUCCESS";
      case CANCELED:
        return "CANCELED";
      default:
        return "unknown status code: " + statusCode;
    }
  }
}
