package com.longtailvideo.jwplayer.util;

/** Stand-in for the player SDK's StringUtil: text from an ad server, with any markup removed. */
public final class StringUtil {
  private StringUtil() {}

  public static String sanitize(String text) {
    return text.replaceAll("<[^>]*>", "");
  }
}
